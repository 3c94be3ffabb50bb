/*
 * Checks how GestureDispatcher turns GestureFrames into zoom, rotate and pan steps on a
 * GestureStepListener. The listener records each call as a string. Two lambdas read the blocked
 * and rotationBlocked flags, so a test can change them between gestures.
 */
package no.callelor.arcgis.jvm.gesture

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GestureDispatcherTest {
    private val calls = mutableListOf<String>()
    private var blocked = false
    private var rotationBlocked = false
    /**
     * The recorded zoom string keeps the anchor and both factors; rotate keeps the two angles; pan
     * keeps the two deltas.
     */
    private val dispatcher = GestureDispatcher(object : GestureStepListener {
        override fun onZoomStep(phase: GestureStepPhase, x: Double, y: Double, zoomFactor: Double, totalZoomFactor: Double) {
            calls += "zoom $phase $x,$y $zoomFactor $totalZoomFactor"
        }
        override fun onRotateStep(phase: GestureStepPhase, x: Double, y: Double, angle: Double, totalAngle: Double) {
            calls += "rotate $phase $angle $totalAngle"
        }
        override fun onPanStep(dx: Double, dy: Double) {
            calls += "pan $dx $dy"
        }
    }, { blocked }, { rotationBlocked })

    /**
     * Four frames make one gesture: the start, an update that also starts rotation and pans, a
     * second update, and the finish.
     */
    private fun gesture() {
        dispatcher.onFrame(GestureFrame(1.0, 2.0, gestureStarted = true, zoomStarted = true))
        dispatcher.onFrame(GestureFrame(1.0, 2.0, zoomFactor = 2.0, rotationDegrees = 3.0, rotationStarted = true, panDx = 4.0))
        dispatcher.onFrame(GestureFrame(1.0, 2.0, zoomFactor = 1.5, rotationDegrees = 2.0))
        dispatcher.onFrame(GestureFrame(1.0, 2.0, gestureFinished = true))
    }

    @Test
    fun `steps run started, update with totals, finished`() {
        gesture()
        gesture()
        // Zoom totals multiply, 2.0 × 1.5 = 3.0, and rotation totals add, 3.0 + 2.0 = 5.0. Started
        // and Finished steps carry a neutral step of 1.0 or 0.0 with the running total. In the
        // frame that starts rotation, the Started step and the pan come before that frame's
        // updates.
        val once = listOf(
            "zoom Started 1.0,2.0 1.0 1.0", "rotate Started 0.0 0.0", "pan 4.0 0.0",
            "zoom Update 1.0,2.0 2.0 2.0", "rotate Update 3.0 3.0",
            "zoom Update 1.0,2.0 1.5 3.0", "rotate Update 2.0 5.0",
            "zoom Finished 1.0,2.0 1.0 3.0", "rotate Finished 0.0 5.0",
        )
        // The second gesture repeats the first exactly, so totals start again with each new
        // gesture.
        assertEquals(once + once, calls)
    }

    @Test
    fun `a blocked gesture does nothing and held back rotation leaves zoom and pan`() {
        blocked = true
        gesture()
        // While blocked, no step of any kind reaches the listener.
        assertEquals(emptyList<String>(), calls)
        blocked = false
        rotationBlocked = true
        gesture()
        // With only rotation held back, the zoom and pan steps and the zoom totals are unchanged.
        assertEquals(listOf("zoom Started 1.0,2.0 1.0 1.0", "pan 4.0 0.0", "zoom Update 1.0,2.0 2.0 2.0",
            "zoom Update 1.0,2.0 1.5 3.0", "zoom Finished 1.0,2.0 1.0 3.0"), calls)
    }
}
