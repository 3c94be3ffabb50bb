package no.callelor.arcgis.jvm.gesture

interface GestureListener2 {
    fun onZoomStep(phase: GesturePhase2, x: Double, y: Double, zoomFactor: Double, totalZoomFactor: Double)

    fun onRotateStep(phase: GesturePhase2, x: Double, y: Double, angle: Double, totalAngle: Double)

    fun onPanStep(dx: Double, dy: Double)
}
