/*
 * Buffers gesture frames, dropping those with no effect and merging each plain frame into a plain
 * predecessor, so lifecycle frames stay separate and in order; drain returns the pending frames
 * and empties the queue.
 */
package no.callelor.arcgis.jvm.gesture

internal class GestureFrameQueue {
    private val frames = ArrayDeque<GestureFrame>()

    fun add(frame: GestureFrame) {
        if (frame.isIdentity) return
        val last = frames.lastOrNull()
        if (last == null || last.hasLifecycle || frame.hasLifecycle) {
            frames.addLast(frame)
        } else {
            frames[frames.lastIndex] = last.merge(frame)
        }
    }

    fun drain(): List<GestureFrame> {
        return frames.toList().also { frames.clear() }
    }

    val size: Int
        get() = frames.size
}
