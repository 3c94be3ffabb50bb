package no.callelor.arcgis.jvm

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javafx.application.Platform

/** Starts the JavaFX toolkit once and runs test code on its thread. */
object FxTestSupport {
    init {
        try {
            Platform.startup {}
        } catch (alreadyStarted: IllegalStateException) {
            // Started by an earlier JFXPanel.
        }
        // Keeps the toolkit alive when the last window closes, so later tests can still run on it.
        Platform.setImplicitExit(false)
    }

    /** Runs [block] on the JavaFX thread and returns its result. */
    fun <T> onFx(block: () -> T): T {
        val result = CompletableFuture<T>()
        Platform.runLater {
            try {
                result.complete(block())
            } catch (t: Throwable) {
                // The failure resurfaces from get, wrapped in an ExecutionException.
                result.completeExceptionally(t)
            }
        }
        // Throws a TimeoutException after 10 seconds if the FX thread never runs the block.
        return result.get(10, TimeUnit.SECONDS)
    }

    /** Waits, letting the JavaFX thread run, until [condition] (checked on it) holds. */
    fun awaitFx(timeoutMillis: Long = 5_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!onFx(condition)) {
            check(System.currentTimeMillis() < deadline) { "condition not met in ${timeoutMillis}ms" }
            Thread.sleep(20)
        }
    }
}
