/*
 * Turns each GestureFrame into pan steps and phased zoom and rotate callbacks on a
 * GestureStepListener, remembering across frames whether a zoom or rotation is in progress. Zoom
 * and rotation start only when their start flag arrives while not blocked. Pans and updates are
 * sent only while not blocked, and scale and angle build up from values that gestureStarted
 * resets. Finishing ignores blocking, so a started zoom or rotation always gets its Finished call
 * once its own finish flag or gestureFinished arrives.
 */
package no.callelor.arcgis.jvm.gesture

internal class GestureDispatcher(
    private val view: GestureStepListener,
    private val isBlocked: () -> Boolean,
    private val isRotationBlocked: () -> Boolean
) {
    private var zooming = false
    private var rotating = false
    /**
     * Running product of the zoom factors applied while zooming; e.g. factors 1.1 then 1.2 give
     * 1.32.
     */
    private var zoomScale = 1.0
    /**
     * Running sum of the rotation degrees applied while rotating; e.g. 5 then -2 gives 3.
     */
    private var rotationAngle = 0.0

    fun onFrame(frame: GestureFrame) {
        // Reset before the start checks, so Started callbacks in the same frame report 1.0 and
        // 0.0.
        if (frame.gestureStarted) {
            zoomScale = 1.0
            rotationAngle = 0.0
        }

        // Read once so every step in this frame sees the same blocked state.
        val blocked = isBlocked()
        val anchorX = frame.anchorX
        val anchorY = frame.anchorY

        if (frame.zoomStarted && !zooming && !blocked) {
            zooming = true
            view.onZoomStep(GestureStepPhase.Started, anchorX, anchorY, 1.0, zoomScale)
        }

        if (frame.rotationStarted && !rotating && !blocked && !isRotationBlocked()) {
            rotating = true
            view.onRotateStep(GestureStepPhase.Started, anchorX, anchorY, 0.0, rotationAngle)
        }

        if (!blocked) {
            if (frame.panDx != 0.0 || frame.panDy != 0.0) view.onPanStep(frame.panDx, frame.panDy)

            if (zooming && frame.zoomFactor != 1.0) {
                zoomScale *= frame.zoomFactor
                view.onZoomStep(GestureStepPhase.Update, anchorX, anchorY, frame.zoomFactor, zoomScale)
            }

            if (rotating && frame.rotationDegrees != 0.0) {
                rotationAngle += frame.rotationDegrees
                view.onRotateStep(GestureStepPhase.Update, anchorX, anchorY, frame.rotationDegrees, rotationAngle)
            }
        }

        if ((frame.zoomFinished || frame.gestureFinished) && zooming) {
            zooming = false
            view.onZoomStep(GestureStepPhase.Finished, anchorX, anchorY, 1.0, zoomScale)
        }

        if ((frame.rotationFinished || frame.gestureFinished) && rotating) {
            rotating = false
            view.onRotateStep(GestureStepPhase.Finished, anchorX, anchorY, 0.0, rotationAngle)
        }

    }
}
