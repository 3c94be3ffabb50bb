/*
 * Checks that FxThreadDispatcher.instance runs a coroutine on the JavaFX application thread, both
 * at start and after it resumes from a delay.
 */
package no.callelor.arcgis.jvm

import javafx.application.Platform
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FxDispatcherJobTest {
    @Test
    fun `coroutines resume on the FX thread`() {
        // The empty onFx call starts the JavaFX toolkit through FxTestSupport's init before the
        // dispatcher posts any work.
        FxTestSupport.onFx { }
        val threads = runBlocking {
            withContext(FxThreadDispatcher.instance) {
                val first = Platform.isFxApplicationThread()
                delay(10)
                listOf(first, Platform.isFxApplicationThread())
            }
        }
        assertEquals(listOf(true, true), threads)
    }
}
