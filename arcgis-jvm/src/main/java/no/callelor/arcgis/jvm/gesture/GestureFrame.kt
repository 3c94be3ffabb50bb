/*
 * Carries one frame of gesture input: an anchor point, incremental zoom, rotation and pan, and
 * flags marking starts and finishes. The defaults describe a frame that changes nothing.
 */
package no.callelor.arcgis.jvm.gesture

data class GestureFrame(
    val anchorX: Double,
    val anchorY: Double,
    val zoomFactor: Double = 1.0,
    val rotationDegrees: Double = 0.0,
    val panDx: Double = 0.0,
    val panDy: Double = 0.0,
    val gestureStarted: Boolean = false,
    val gestureFinished: Boolean = false,
    val zoomStarted: Boolean = false,
    val zoomFinished: Boolean = false,
    val rotationStarted: Boolean = false,
    val rotationFinished: Boolean = false,
) {
    /**
     * Zoom factors multiply, rotation and pan add, and the later frame's anchor wins; e.g. zooms
     * of 1.1 and 1.2 give 1.32. Throws IllegalArgumentException if either frame has a lifecycle
     * flag.
     */
    fun merge(other: GestureFrame): GestureFrame {
        require(!hasLifecycle && !other.hasLifecycle) { "lifecycle frames must not be merged" }
        return GestureFrame(
            anchorX = other.anchorX,
            anchorY = other.anchorY,
            zoomFactor = zoomFactor * other.zoomFactor,
            rotationDegrees = rotationDegrees + other.rotationDegrees,
            panDx = panDx + other.panDx,
            panDy = panDy + other.panDy,
        )
    }

    val hasLifecycle: Boolean
        get() = gestureStarted || gestureFinished || zoomStarted || zoomFinished || rotationStarted || rotationFinished

    val isIdentity: Boolean
        get() = !hasLifecycle && zoomFactor == 1.0 && rotationDegrees == 0.0 && panDx == 0.0 && panDy == 0.0
}
