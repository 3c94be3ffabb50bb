/*
 * Every callback carries a GesturePhase and a fromFeedback flag; zoom and rotate also pass a point
 * x, y and a running total, a scale for zoom and degrees for rotation.
 */
package no.callelor.arcgis.jvm.gesture

/**
 * Receives pan, zoom and rotation gesture callbacks.
 */
interface GestureListener {
    fun onPan(
        phase: GesturePhase,
        dx: Double,
        dy: Double,
        fromFeedback: Boolean,
    )

    fun onZoom(
        phase: GesturePhase,
        x: Double,
        y: Double,
        cumulativeScale: Double,
        fromFeedback: Boolean,
    )

    fun onRotate(
        phase: GesturePhase,
        x: Double,
        y: Double,
        cumulativeDegrees: Double,
        fromFeedback: Boolean,
    )
}
