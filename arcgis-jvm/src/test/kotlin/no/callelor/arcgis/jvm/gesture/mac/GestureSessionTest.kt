/*
 * Checks GestureSession, which turns separate magnify and rotate deltas into Begin, Update and End
 * calls on a GestureListener. Each delta restarts an idle timer supplied by a factory, and when
 * that timer fires the open gestures end. The factory hands over its callback, which the test
 * stores in fire. The pointer lambda gives the anchor for each call, and a null pointer starts no
 * gesture.
 */
package no.callelor.arcgis.jvm.gesture.mac

import no.callelor.arcgis.jvm.gesture.GestureListener
import no.callelor.arcgis.jvm.gesture.GesturePhase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GestureSessionTest {
    private val calls = mutableListOf<String>()
    private var restarts = 0
    private var stops = 0
    private var fire: () -> Unit = {}
    private var pointer: Pair<Double, Double>? = 5.0 to 6.0
    /**
     * The recorded strings read, by position, the phase, the cumulative scale or angle, and then
     * the 5.0, 6.0 pointer pair.
     */
    private val session = GestureSession(object : GestureListener {
        override fun onPan(phase: GesturePhase, dx: Double, dy: Double, fromFeedback: Boolean) {}
        override fun onZoom(phase: GesturePhase, x: Double, y: Double, cumulativeScale: Double, fromFeedback: Boolean) {
            calls += "zoom $phase $x $y,$cumulativeScale"
        }
        override fun onRotate(phase: GesturePhase, x: Double, y: Double, cumulativeDegrees: Double, fromFeedback: Boolean) {
            calls += "rotate $phase $x $y,$cumulativeDegrees"
        }
    }, { onFire -> fire = onFire; object : IdleTimer {
        override fun restart() { restarts++ }
        override fun stop() { stops++ }
    } }) { pointer }

    @Test
    fun `deltas extend one gesture until the idle timer ends it`() {
        session.magnifyBy(0.5)
        session.magnifyBy(1.0)
        session.rotateBy(10.0)
        session.rotateBy(5.0)
        // One restart for each of the four deltas.
        assertEquals(4, restarts)
        fire()
        // The first fire ends both gestures, and the second one has nothing left to end.
        fire()
        session.magnifyBy(-2.0)
        // Magnify deltas compound: 1.0 × 1.5 = 1.5, then 1.5 × 2.0 = 3.0. Rotation deltas add with
        // the sign flipped, to -10 and then -15. A delta of -2.0 leaves a cumulative scale of 0.1,
        // not a negative one.
        assertEquals(listOf(
            "zoom Begin 1.0 5.0,6.0", "zoom Update 1.5 5.0,6.0", "zoom Update 3.0 5.0,6.0",
            "rotate Begin 0.0 5.0,6.0", "rotate Update -10.0 5.0,6.0", "rotate Update -15.0 5.0,6.0",
            "zoom End 3.0 5.0,6.0", "rotate End -15.0 5.0,6.0",
            "zoom Begin 1.0 5.0,6.0", "zoom Update 0.1 5.0,6.0",
        ), calls)
    }

    @Test
    fun `no gesture without pointer or native gestures, and reset drops one without ending it`() {
        pointer = null
        session.magnifyBy(0.5)
        pointer = 5.0 to 6.0
        System.setProperty("callelor.nativeGestures", "false")
        // With the callelor.nativeGestures property set to false, rotateBy starts nothing. The
        // property is cleared in finally.
        try { session.rotateBy(20.0) } finally { System.clearProperty("callelor.nativeGestures") }
        assertEquals(emptyList<String>(), calls)
        session.magnifyBy(1.0)
        session.reset()
        // reset stops the idle timer once and drops the open zoom without calling End.
        assertEquals(1, stops)
        fire()
        session.magnifyBy(1.0)
        // Firing after reset adds nothing, and the next magnify starts a new gesture from 1.0.
        assertEquals(listOf("zoom Begin 1.0 5.0,6.0", "zoom Update 2.0 5.0,6.0", "zoom Begin 1.0 5.0,6.0", "zoom Update 2.0 5.0,6.0"), calls)
    }
}
