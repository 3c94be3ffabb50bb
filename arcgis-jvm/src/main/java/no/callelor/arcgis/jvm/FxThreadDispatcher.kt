/*
 * Runs coroutines on the JavaFX application thread by posting each block through
 * Platform.runLater; the private constructor leaves the shared instance as the only one.
 */
package no.callelor.arcgis.jvm

import javafx.application.Platform

import kotlinx.coroutines.CoroutineDispatcher

import kotlin.coroutines.CoroutineContext

class FxThreadDispatcher private constructor(private val postFunction: (block: Runnable) -> Unit) : CoroutineDispatcher() {

    /**
     * isDispatchNeeded is not overridden, so every resumption is queued, even from the FX thread.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        postFunction(block)
    }

    override fun toString() = "FxThreadDispatcher"

    companion object {
        @JvmStatic
        val instance = FxThreadDispatcher(Platform::runLater)
    }
}
