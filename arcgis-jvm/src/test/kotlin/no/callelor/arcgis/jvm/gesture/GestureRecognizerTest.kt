/*
 * Checks how GestureRecognizer turns zoom, rotate and pan phases with raw scales, angles and
 * positions into GestureFrame deltas and lifecycle flags. It also checks how finish closes
 * whatever is still active.
 */
package no.callelor.arcgis.jvm.gesture

import no.callelor.arcgis.jvm.gesture.GesturePhase.Begin
import no.callelor.arcgis.jvm.gesture.GesturePhase.End
import no.callelor.arcgis.jvm.gesture.GesturePhase.Update
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GestureRecognizerTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with an idle
     * recognizer.
     */
    private val r = GestureRecognizer()

    @Test
    fun `zoom factor is the ratio to the last positive scale`() {
        r.zoom(Begin, 2.0, 0.0, 0.0)
        // 3.0 / 2.0 = 1.5.
        assertEquals(1.5, r.zoom(Update, 3.0, 0.0, 0.0).zoomFactor)
        // A scale of zero gives a neutral factor and does not replace the stored scale.
        assertEquals(1.0, r.zoom(Update, 0.0, 0.0, 0.0).zoomFactor)
        // 6.0 is compared with 3.0, the last positive scale, so the factor is 2.0.
        assertEquals(2.0, r.zoom(Update, 6.0, 0.0, 0.0).zoomFactor)
    }

    @Test
    fun `rotation waits out the dead zone, starts with the overshoot, then gives wrapped deltas`() {
        r.rotate(Begin, 0.0, 0.0, 0.0)
        val inZone = r.rotate(Update, -7.0, 0.0, 0.0)
        assertEquals(0.0, inZone.rotationDegrees)
        assertFalse(inZone.rotationStarted)
        val start = r.rotate(Update, -10.0, 0.0, 0.0)
        // The first angle past the dead zone starts rotation, and only the part beyond the zone,
        // -2, is reported.
        assertEquals(-2.0, start.rotationDegrees)
        assertTrue(start.rotationStarted)
        // After the start, deltas are plain differences: -15 - (-10) = -5.
        assertEquals(-5.0, r.rotate(Update, -15.0, 0.0, 0.0).rotationDegrees)
        // Going from -15 to 335 is +350, which is wrapped to -10.
        assertEquals(-10.0, r.rotate(Update, 335.0, 0.0, 0.0).rotationDegrees)
        assertTrue(r.rotate(End, 0.0, 0.0, 0.0).rotationFinished)
    }

    @Test
    fun `pan and pinch anchors move by their deltas`() {
        r.pan(Begin, 10.0, 10.0)
        val pan = r.pan(Update, 15.0, 22.0)
        assertEquals(5.0 to 12.0, pan.panDx to pan.panDy)
        r.zoom(Begin, 1.0, 100.0, 100.0)
        val pinch = r.zoom(Update, 1.0, 90.0, 130.0)
        // The pinch anchor moves from 100, 100 to 90, 130, which gives a pan of -10, 30.
        assertEquals(-10.0 to 30.0, pinch.panDx to pinch.panDy)
    }

    @Test
    fun `lifecycle flags mark the first begin and the last end only`() {
        val zoom = r.zoom(Update, 1.0, 0.0, 0.0)
        // An Update with no Begin still starts the gesture and the zoom.
        assertTrue(zoom.gestureStarted && zoom.zoomStarted)
        assertFalse(r.rotate(Begin, 0.0, 0.0, 0.0).gestureStarted)
        val zoomEnd = r.zoom(End, 1.0, 0.0, 0.0)
        assertTrue(zoomEnd.zoomFinished)
        // Ending zoom does not finish the gesture while rotation is still open.
        assertFalse(zoomEnd.gestureFinished)
        val rotateEnd = r.rotate(End, 0.0, 0.0, 0.0)
        assertTrue(rotateEnd.gestureFinished)
        // The last end finishes the gesture. Rotation never left the dead zone, so it reports no
        // rotationFinished.
        assertFalse(rotateEnd.rotationFinished)
        assertFalse(r.isActive)
    }

    @Test
    fun `finish ends what is active at its anchor, once`() {
        assertNull(r.finish())
        r.zoom(Begin, 1.0, 40.0, 50.0)
        r.rotate(Update, 0.0, 40.0, 50.0)
        r.rotate(Update, 20.0, 40.0, 50.0)
        // The rotation has passed the dead zone, so finish ends the gesture, zoom and rotation
        // together at the 40, 50 anchor.
        assertEquals(GestureFrame(40.0, 50.0, gestureFinished = true, zoomFinished = true, rotationFinished = true), r.finish())
        assertFalse(r.isActive)
        // A second finish, like finish on an idle recognizer, returns null.
        assertNull(r.finish())
    }
}
