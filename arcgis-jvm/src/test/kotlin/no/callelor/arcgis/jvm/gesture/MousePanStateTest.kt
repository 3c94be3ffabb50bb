/*
 * Checks MousePanState, which decides whether mouse presses, moves and releases pan the map. Each
 * move returns a Motion holding whether the event was consumed and the pan delta. Depending on how
 * the pan ended, the state swallows the next click or hands on a right click once.
 */
package no.callelor.arcgis.jvm.gesture

import no.callelor.arcgis.jvm.gesture.MouseButtonKind.Middle
import no.callelor.arcgis.jvm.gesture.MouseButtonKind.Primary
import no.callelor.arcgis.jvm.gesture.MouseButtonKind.Secondary
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MousePanStateTest {
    private val s = MousePanState()

    @Test
    fun `primary pans only when allowed and moves report deltas from the last point`() {
        // A primary press starts no pan when panning is not allowed, and later moves are not
        // consumed.
        assertFalse(s.press(Primary, false, 0.0, 0.0, false))
        assertEquals(Motion(consumed = false), s.move(5.0, 5.0, true))
        assertTrue(s.press(Primary, true, 0.0, 0.0, false))
        // Deltas are measured from the previous point: 5, 3 from the origin, then 1, 0.
        assertEquals(Motion(true, 5.0, 3.0), s.move(5.0, 3.0, true))
        assertEquals(Motion(true, 1.0, 0.0), s.move(6.0, 3.0, true))
        // A middle press is taken over while a pan is already running.
        assertTrue(s.press(Middle, false, 6.0, 3.0, true))
        assertTrue(s.release(Primary))
        assertFalse(s.isActive)
        // After a middle pan, the next middle click is swallowed, but only once.
        assertTrue(s.consumeClick(Middle))
        assertFalse(s.consumeClick(Middle))
        // Releasing a button that was never pressed returns false.
        assertFalse(s.release(Secondary))
    }

    @Test
    fun `right drag pans past the threshold, a short right click is handed on once`() {
        assertTrue(s.press(Secondary, false, 0.0, 0.0, false))
        // A right drag of 5 px is consumed but gives no delta, so it has not passed the threshold.
        assertEquals(Motion(consumed = true), s.move(3.0, 4.0, true))
        assertTrue(s.release(Secondary))
        // A right click that never panned is handed on exactly once.
        assertTrue(s.consumeRightClick())
        assertFalse(s.consumeRightClick())
        s.press(Secondary, false, 0.0, 0.0, false)
        // A 6 px move passes the threshold and pans by the whole distance.
        assertEquals(Motion(true, 6.0, 0.0), s.move(6.0, 0.0, true))
        s.release(Secondary)
        // A right press that panned produces no right click.
        assertFalse(s.consumeRightClick())
    }

    @Test
    fun `cancel or a drag that may not pan stops the pan and the right click`() {
        s.press(Secondary, false, 0.0, 0.0, false)
        s.cancel()
        // After cancel, moves are still consumed but no longer pan.
        assertEquals(Motion(consumed = true), s.move(20.0, 0.0, true))
        s.release(Secondary)
        assertFalse(s.consumeRightClick())
        s.press(Middle, false, 0.0, 0.0, false)
        // A move that may not pan ends a middle pan, while still consuming the event.
        assertEquals(Motion(consumed = true), s.move(20.0, 0.0, false))
        assertFalse(s.isActive)
        // On a fresh state, a middle press with the last argument true is refused.
        assertFalse(MousePanState().press(Middle, false, 0.0, 0.0, true))
    }
}
