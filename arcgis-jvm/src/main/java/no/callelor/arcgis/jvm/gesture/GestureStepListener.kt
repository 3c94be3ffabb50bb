/*
 * Receives gesture steps: zoom and rotate with a phase, focus point, step and running total; pan
 * as deltas.
 */
package no.callelor.arcgis.jvm.gesture

interface GestureStepListener {
    fun onZoomStep(phase: GestureStepPhase, x: Double, y: Double, zoomFactor: Double, totalZoomFactor: Double)

    fun onRotateStep(phase: GestureStepPhase, x: Double, y: Double, angle: Double, totalAngle: Double)

    fun onPanStep(dx: Double, dy: Double)
}
