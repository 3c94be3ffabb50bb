package no.callelor.arcgis.jvm.gesture.windows

import no.callelor.arcgis.jvm.gesture.GestureListener
import no.callelor.arcgis.jvm.gesture.GesturePhase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TwoFingerGestureTest {
    private val calls = mutableListOf<String>()
    private var available = true
    private var found = true
    private val target = object : GestureTarget {
        override val host = object : GestureListener {
            override fun onPan(phase: GesturePhase, dx: Double, dy: Double, fromFeedback: Boolean) {}
            override fun onZoom(phase: GesturePhase, x: Double, y: Double, cumulativeScale: Double, fromFeedback: Boolean) {
                calls += "zoom $phase $x $y,$cumulativeScale"
            }
            override fun onRotate(phase: GesturePhase, x: Double, y: Double, cumulativeDegrees: Double, fromFeedback: Boolean) {
                calls += "rotate $phase $x $y,$cumulativeDegrees"
            }
        }
        // Panel coordinates are screen coordinates shifted by (-10, -20).
        override fun hitTest(screenX: Double, screenY: Double) = PanelPoint(screenX - 10, screenY - 20)
        override fun isAvailable() = available
    }
    private val gesture = TwoFingerGesture { _, _ -> target.takeIf { found } }

    private fun touch(vararg contacts: TouchContact) = gesture.onContacts(contacts.toList())
    private fun c(id: Int, x: Double, y: Double, flags: Int = 0) = TouchContact(id, x, y, flags)
    /**
     * Fingers at (0, 0) and (100, 0): midpoint (50, 0), panel (40, -20), spacing 100, angle 0.
     */
    private fun down() = touch(c(1, 0.0, 0.0, 0x12), c(2, 100.0, 0.0, 0x2))

    @Test
    fun `two fingers begin, scale and turn about their midpoint, and end when one lifts`() {
        down()
        // Spacing 200 / 100 gives scale 2.0, and the 90° turn gives rotation 90. The midpoint (0,
        // 100) becomes panel (-10, 80).
        touch(c(1, 0.0, 0.0), c(2, 0.0, 200.0))
        // The End reports scale 1.0 but keeps rotation 90, at the last midpoint.
        touch(c(1, 0.0, 0.0), c(2, 0.0, 200.0, 0x4))
        // A single finger after the end emits nothing.
        touch(c(1, 5.0, 5.0))
        assertEquals(listOf(
            "zoom Begin 1.0 40.0,-20.0", "rotate Begin 0.0 40.0,-20.0",
            "zoom Update 2.0 -10.0,80.0", "rotate Update 90.0 -10.0,80.0",
            "zoom End 1.0 -10.0,80.0", "rotate End 90.0 -10.0,80.0",
        ), calls)
    }

    @Test
    fun `a new primary touch or cancel ends the gesture`() {
        down()
        // A contact flagged 0x12 while the gesture runs ends it.
        touch(c(3, 50.0, 50.0, 0x12))
        down()
        gesture.cancel()
        // Only the kind and phase are compared; the last two fields are cut off.
        assertEquals(listOf("zoom Begin", "rotate Begin", "zoom End", "rotate End").let { it + it }, calls.map { it.substringBeforeLast(" ").substringBeforeLast(" ") })
    }

    @Test
    fun `no target or a target gone waits until every finger has lifted`() {
        found = false
        // With no target at the start, later moves are ignored until every finger is up.
        down()
        found = true
        touch(c(1, 0.0, 0.0), c(2, 50.0, 0.0))
        touch(c(1, 0.0, 0.0, 0x4), c(2, 50.0, 0.0, 0x4))
        assertEquals(emptyList<String>(), calls)
        down()
        available = false
        // Losing the target ends the gesture (Begin and End for each kind: 4 calls). Moves after
        // that are ignored until all fingers lift.
        touch(c(1, 0.0, 0.0), c(2, 50.0, 0.0))
        available = true
        touch(c(1, 0.0, 0.0), c(2, 10.0, 0.0))
        assertEquals(4, calls.size)
        touch(c(1, 0.0, 0.0, 0x4), c(2, 10.0, 0.0, 0x4))
        // A fresh two-finger contact with flags 0x2 on both fingers begins again.
        touch(c(1, 0.0, 0.0, 0x2), c(2, 100.0, 0.0, 0x2))
        assertEquals("zoom Begin 1.0 40.0,-20.0", calls[4])
    }
}
