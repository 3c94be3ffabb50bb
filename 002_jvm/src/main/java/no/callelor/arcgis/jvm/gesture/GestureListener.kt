package no.callelor.arcgis.jvm.gesture

/**
 * Receives pan, zoom and rotation gesture callbacks.
 */
interface GestureListener {
    fun onPan(
        phase: GesturePhase,
        dx: Double,
        dy: Double,
        didZoom: Boolean,
    )

    fun onZoom(
        phase: GesturePhase,
        x: Double,
        y: Double,
        cumulativeScale: Double,
        didZoom: Boolean,
    )

    fun onRotate(
        phase: GesturePhase,
        x: Double,
        y: Double,
        cumulativeDegrees: Double,
        didZoom: Boolean,
    )
}
