/*
 * Checks how GestureFrameQueue coalesces queued frames and how drain empties it.
 */
package no.callelor.arcgis.jvm.gesture

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class GestureFrameQueueTest {
    @Test
    fun `plain frames merge, identity frames drop, lifecycle frames stay apart`() {
        val q = GestureFrameQueue()
        val start = GestureFrame(0.0, 0.0, gestureStarted = true)
        val end = GestureFrame(9.0, 9.0, gestureFinished = true)
        // A frame that changes nothing is dropped, even though it was queued first.
        q.add(GestureFrame(2.0, 2.0))
        q.add(start)
        q.add(GestureFrame(1.0, 1.0, zoomFactor = 2.0, panDx = 1.0))
        q.add(GestureFrame(3.0, 4.0, zoomFactor = 1.5, rotationDegrees = 5.0, panDx = 2.0, panDy = -1.0))
        q.add(end)
        q.add(GestureFrame(5.0, 5.0, panDy = 1.0))
        // The two plain frames merge into one. It keeps the later anchor 3, 4, multiplies zoom 2.0
        // × 1.5 = 3.0, and adds rotation 0 + 5 and pan 1 + 2 and 0 + -1.
        val merged = GestureFrame(3.0, 4.0, zoomFactor = 3.0, rotationDegrees = 5.0, panDx = 3.0, panDy = -1.0)
        // Start and end frames are never merged, and a plain frame after the end stays a separate
        // entry.
        assertEquals(listOf(start, merged, end, GestureFrame(5.0, 5.0, panDy = 1.0)), q.drain())
        assertEquals(0, q.size)
        // Merging into a lifecycle frame is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { start.merge(merged) }
    }
}
