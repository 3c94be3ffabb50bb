/*
 * Turns wheel events into one continuous pan. The first accepted event begins the pan at the mouse
 * position, each event moves the anchor, and the timer sends End once events stop for
 * SCROLL_END_MS. A closed feature gate or a rotation that is not a whole tenth rejects the event
 * and leaves a running pan open. A meta key, a held right button or a showing overlay rejects it
 * and ends the pan.
 */
package no.callelor.arcgis.jvm.gesture.mac

import java.awt.event.InputEvent
import java.awt.event.MouseWheelEvent
import javax.swing.Timer
import no.callelor.arcgis.jvm.gesture.GestureListener
import no.callelor.arcgis.jvm.gesture.GesturePhase
import no.callelor.common.FeatureGate
import no.callelor.common.OverlayState

class WheelGesture(private val listener: GestureListener) {

    // Ends the pan once no wheel event has arrived for a while.
    private val timer = Timer(SCROLL_END_MS) { endGesture() }.apply { isRepeats = false }
    private var active = false
    private var anchorX = 0.0
    private var anchorY = 0.0

    /**
     * Returns true only when the event was used as a pan step.
     */
    fun onMouseWheel(event: MouseWheelEvent): Boolean {
        if (!FeatureGate.isNativeAllowed()) return false
        // Meta or right mouse button held: not treated as a pan.
        if (event.isMetaDown || event.modifiersEx and InputEvent.BUTTON3_DOWN_MASK != 0) {
            endGesture()
            return false
        }
        val rotation = event.preciseWheelRotation
        if (!WheelStep.isWholeTenth(rotation)) return false
        if (OverlayState.isShowing()) {
            endGesture()
            return false
        }
        if (!active) {
            active = true
            anchorX = event.x.toDouble()
            anchorY = event.y.toDouble()
            listener.onPan(GesturePhase.Begin, anchorX, anchorY, fromFeedback = false)
        }
        // Rotation 0.3 gives delta -3.0, added to x when shift is held and to y otherwise.
        val delta = -rotation * PAN_SCALE
        if (event.isShiftDown) anchorX += delta else anchorY += delta
        listener.onPan(GesturePhase.Update, anchorX, anchorY, fromFeedback = false)
        // Restarting on each event means End fires only 120 ms after the last accepted event.
        timer.restart()
        return true
    }

    /**
     * Stops the timer and clears the pan without sending End.
     */
    fun reset() {
        timer.stop()
        active = false
    }

    private fun endGesture() {
        timer.stop()
        // Guards against a second End when the timer and a rejected event both end the pan.
        if (!active) return
        active = false
        listener.onPan(GesturePhase.End, anchorX, anchorY, fromFeedback = false)
    }

    companion object {
        private const val SCROLL_END_MS = 120
        private const val PAN_SCALE = 10.0
    }
}
