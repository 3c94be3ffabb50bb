/*
 * Tracks concurrent zoom, rotate and pan gestures and turns each phase call into a GestureFrame
 * carrying incremental pan, zoom and rotation amounts. Zoom and rotate share one anchor point.
 * Their updates move it through the private pan helper, so each pan delta is measured from
 * whichever of the two updated last. The public pan keeps its own last position. gestureStarted is
 * set only when a Begin arrives with nothing active, and gestureFinished only when the last active
 * gesture ends, either through End or through finish, which ends everything at once.
 */
package no.callelor.arcgis.jvm.gesture

import kotlin.math.abs
import kotlin.math.sign

/**
 * State machine that turns zoom / rotate / pan gesture updates into [GestureFrame]s.
 *
 * @param rotationDeadZoneDegrees rotation angle suppressed before a rotate gesture starts.
 */
class GestureRecognizer(
    private val rotationDeadZoneDegrees: Double = 8.0,
) {
    /**
     * The last positive pinch scale, used as the reference for the next update's zoom factor.
     */
    private var zooming = false
    private var zoomScale = 1.0

    private var rotating = false
    /**
     * Stays false until the cumulative angle leaves the dead zone; rotating alone only means a
     * Begin was seen.
     */
    private var rotationStarted = false
    private var lastRotation = 0.0

    private var panning = false

    /**
     * Shared by zoom and rotate, with NaN meaning no anchor; anchor fills it only while NaN, so a
     * second gesture joining keeps the first one's anchor.
     */
    private var anchorX = Double.NaN
    private var anchorY = Double.NaN
    /**
     * Last position of the public pan gesture, kept apart from the anchor; NaN when no pan
     * position is recorded.
     */
    private var lastX = Double.NaN
    private var lastY = Double.NaN

    val isActive: Boolean
        get() = zooming || rotating || panning

    /**
     * @param scale current pinch scale; non-positive values are not kept as the reference scale.
     */
    fun zoom(phase: GesturePhase, scale: Double, x: Double, y: Double): GestureFrame = when (phase) {
        GesturePhase.Begin -> {
            // Read before setting zooming, so it is true only if no other gesture was already
            // active.
            val gestureStarted = !isActive
            zooming = true
            zoomScale = if (scale > 0) scale else 1.0
            anchor(x, y)
            GestureFrame(x, y, gestureStarted = gestureStarted, zoomStarted = true)
        }
        GesturePhase.Update -> {
            // A missed Begin is handled as a Begin, so this update returns the Begin frame with
            // zoomStarted instead of a zoom factor.
            if (!zooming) zoom(GesturePhase.Begin, scale, x, y) else {
                val factor = GestureMath.ratio(zoomScale, scale)
                // Non-positive scales leave the reference unchanged, so the next ratio is still
                // taken against the last valid scale.
                if (scale > 0) zoomScale = scale
                pan(x, y).copy(zoomFactor = factor)
            }
        }
        GesturePhase.End -> {
            val zoomFinished = zooming
            zooming = false
            make(x, y, zoomEnded = zoomFinished)
        }
    }

    /**
     * @param degrees cumulative rotation since [GesturePhase.Begin].
     */
    fun rotate(phase: GesturePhase, degrees: Double, x: Double, y: Double): GestureFrame = when (phase) {
        GesturePhase.Begin -> {
            val gestureStarted = !isActive
            rotating = true
            rotationStarted = false
            lastRotation = 0.0
            anchor(x, y)
            GestureFrame(x, y, gestureStarted = gestureStarted)
        }
        GesturePhase.Update -> {
            // A missed Begin restarts with angle 0, so this update's degrees are dropped and later
            // updates are checked against the dead zone as usual.
            if (!rotating) rotate(GesturePhase.Begin, 0.0, x, y) else {
                if (!rotationStarted) {
                    if (abs(degrees) < rotationDeadZoneDegrees) pan(x, y) else {
                        rotationStarted = true
                        // Only the part past the dead zone is reported: with the default 8, a
                        // first reading of 11 gives 3 and -10 gives -2.
                        val overshoot = degrees - sign(degrees) * rotationDeadZoneDegrees
                        lastRotation = degrees
                        pan(x, y).copy(rotationDegrees = overshoot, rotationStarted = true)
                    }
                } else {
                    // After the start, each frame carries the change since the previous cumulative
                    // angle, passed through GestureMath.normalizeAngle; 11 then 15 gives a raw
                    // difference of 4.
                    val delta = GestureMath.normalizeAngle(degrees - lastRotation)
                    lastRotation = degrees
                    pan(x, y).copy(rotationDegrees = delta)
                }
            }
        }
        GesturePhase.End -> {
            // A rotate that never left the dead zone ends without rotationFinished.
            val rotationFinished = rotationStarted
            rotating = false
            rotationStarted = false
            make(x, y, rotationEnded = rotationFinished)
        }
    }

    /**
     * @param x anchor pixel X for this update.
     * @param y anchor pixel Y for this update.
     */
    fun pan(phase: GesturePhase, x: Double, y: Double): GestureFrame = when (phase) {
        GesturePhase.Begin -> {
            val gestureStarted = !isActive
            panning = true
            lastX = x
            lastY = y
            GestureFrame(x, y, gestureStarted = gestureStarted)
        }
        GesturePhase.Update -> {
            if (!panning) pan(GesturePhase.Begin, x, y) else {
                // Gives zero movement when no previous position is recorded.
                val dx = if (lastX.isNaN()) 0.0 else x - lastX
                val dy = if (lastY.isNaN()) 0.0 else y - lastY
                lastX = x
                lastY = y
                GestureFrame(x, y, panDx = dx, panDy = dy)
            }
        }
        GesturePhase.End -> {
            panning = false
            make(x, y)
        }
    }

    /** Ends any active gesture and returns its final frame, or null if none is active. */
    fun finish(): GestureFrame? {
        if (!isActive) return null
        // The final point prefers the zoom/rotate anchor, then the last pan position, then 0.0
        // when neither is set.
        val fx = listOf(anchorX, lastX, 0.0).first { !it.isNaN() }
        val fy = listOf(anchorY, lastY, 0.0).first { !it.isNaN() }
        val frame = GestureFrame(
            fx, fy,
            gestureFinished = true,
            zoomFinished = zooming,
            rotationFinished = rotationStarted,
        )
        // zoomScale and lastRotation are left as they are; each Begin sets them again.
        zooming = false
        rotating = false
        rotationStarted = false
        panning = false
        anchorX = Double.NaN
        anchorY = Double.NaN
        lastX = Double.NaN
        lastY = Double.NaN
        return frame
    }

    private fun anchor(x: Double, y: Double) {
        if (anchorX.isNaN()) {
            anchorX = x
            anchorY = y
        }
    }

    // Pan delta since the previous update, using the shared anchor.
    private fun pan(x: Double, y: Double): GestureFrame {
        val dx = if (anchorX.isNaN()) 0.0 else x - anchorX
        val dy = if (anchorY.isNaN()) 0.0 else y - anchorY
        anchorX = x
        anchorY = y
        return GestureFrame(x, y, panDx = dx, panDy = dy)
    }

    private fun make(
        x: Double,
        y: Double,
        zoomEnded: Boolean = false,
        rotationEnded: Boolean = false,
    ): GestureFrame {
        // Each caller clears its own flag first, so this is true only when no other gesture is
        // still active.
        val gestureFinished = !isActive
        // The anchor survives while zoom or rotate still runs, and the pan position while pan
        // still runs, so the remaining gesture keeps measuring deltas from where it was.
        if (!zooming && !rotating) {
            anchorX = Double.NaN
            anchorY = Double.NaN
        }
        if (!panning) {
            lastX = Double.NaN
            lastY = Double.NaN
        }
        return GestureFrame(
            x, y,
            gestureFinished = gestureFinished,
            zoomFinished = zoomEnded,
            rotationFinished = rotationEnded,
        )
    }
}
