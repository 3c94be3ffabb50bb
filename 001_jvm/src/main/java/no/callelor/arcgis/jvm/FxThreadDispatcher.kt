package no.callelor.arcgis.jvm

import javafx.application.Platform

import kotlinx.coroutines.CoroutineDispatcher

import kotlin.coroutines.CoroutineContext

class FxThreadDispatcher private constructor(private val post: (Runnable) -> Unit) : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        post(block)
    }

    override fun toString(): String = "FxThreadDispatcher"

    companion object {
        private val instance = FxThreadDispatcher(Platform::runLater)

        @JvmStatic
        fun getInstance(): FxThreadDispatcher = instance
    }
}
