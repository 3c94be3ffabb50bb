/*
 * Drives ClickStabilityDetector by hand with a fake "click is current" flag and a fake clock,
 * alternating requestSample and onSample and checking each ViewpointSampleResult it returns.
 */
package no.callelor.arcgis.jvm

import no.callelor.arcgis.jvm.ViewpointSampleResult.Cancelled
import no.callelor.arcgis.jvm.ViewpointSampleResult.Ready
import no.callelor.arcgis.jvm.ViewpointSampleResult.Sample
import no.callelor.arcgis.jvm.ViewpointSampleResult.TimedOut
import no.callelor.arcgis.jvm.ViewpointSampleResult.Wait
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ClickStabilityDetectorTest {
    private var current = true
    private var now = 0L
    /**
     * Both lambdas read the fields on every call, so a test steers the detector just by assigning
     * current or now.
     */
    private val d = ClickStabilityDetector({ current }, { now })

    /**
     * Asserts the detector asks for a sample, then feeds x with a fixed y of 10 against reference
     * refX.
     */
    private fun sample(x: Double, refX: Double = x, stable: Boolean = true) =
        d.requestSample().also { assertEquals(Sample, it) }.let { d.onSample(x, 10.0, refX, 10.0, stable) }

    @Test
    fun `ready after two equal stable samples in a row`() {
        assertEquals(Sample, d.requestSample())
        // A second request before any sample arrives is told to Wait.
        assertEquals(Wait, d.requestSample())
        assertEquals(Wait, d.onSample(10.0, 10.0, 10.0, 10.0, true))
        // This extra sample, with no request outstanding, does not make the detector Ready.
        assertEquals(Wait, d.onSample(10.0, 10.0, 10.0, 10.0, true))
        // A reference 2 away from x keeps this sample from counting, so the equal sample after it
        // is still only Wait.
        assertEquals(Wait, sample(10.0, refX = 12.0))
        assertEquals(Wait, sample(10.0))
        assertEquals(Wait, sample(10.0, stable = false))
        assertEquals(Wait, sample(0.0))
        assertEquals(Wait, sample(10.0))
        assertEquals(Wait, sample(11.0))
        // Two stable samples in a row at x = 11 give Ready, even with the second 0.5 off its
        // reference.
        assertEquals(Ready, sample(11.0, refX = 11.5))
        // Once Ready, every later request is answered with Cancelled.
        assertEquals(Cancelled, d.requestSample())
    }

    @Test
    fun `stops for good when the click is no longer current or sampling takes too long`() {
        current = false
        assertEquals(Cancelled, d.requestSample())
        current = true
        // Making the click current again does not revive a cancelled detector.
        assertEquals(Cancelled, d.requestSample())
        val slow = ClickStabilityDetector({ true }, { now })
        assertEquals(Sample, slow.requestSample())
        // The clock moves from 0 to FAILSAFE_NANOS, so the next sample gives TimedOut.
        now = ClickStabilityDetector.FAILSAFE_NANOS
        assertEquals(TimedOut, slow.onSample(10.0, 10.0, 10.0, 10.0, true))
        assertEquals(Cancelled, slow.requestSample())
    }
}
