/*
 * Turns gesture steps into actions on the bridge's current MapView: zoom and rotate steps become
 * synthetic JavaFX ZoomEvent and RotateEvent instances fired at the view, and pan steps move its
 * viewpoint through panMapView. Every step is ignored while the bridge has no view.
 */
package no.callelor.arcgis.jvm.gesture

import com.esri.arcgisruntime.mapping.view.MapView
import javafx.event.Event
import javafx.scene.input.RotateEvent
import javafx.scene.input.ZoomEvent

internal class MapGestureDispatcher(
    private val bridge: MapGestureBridge,
) : GestureStepListener {
    override fun onZoomStep(
        phase: GestureStepPhase,
        x: Double,
        y: Double,
        zoomFactor: Double,
        totalZoomFactor: Double,
    ) {
        val view = bridge.mapView ?: return
        // Started, Update and Finished map one to one onto the JavaFX start, ongoing and finish
        // event types.
        val fxType = when (phase) {
            GestureStepPhase.Started -> ZoomEvent.ZOOM_STARTED
            GestureStepPhase.Update -> ZoomEvent.ZOOM
            GestureStepPhase.Finished -> ZoomEvent.ZOOM_FINISHED
        }
        val screen = bridge.toScreenPoint(view, x, y)
        // x and y serve as scene coordinates; no modifier keys are set, the direct flag mirrors
        // the bridge's lastDragging, inertia is false and there is no pick result.
        Event.fireEvent(
            view,
            ZoomEvent(
                fxType,
                x, y, screen.x, screen.y,
                false, false, false, false,
                bridge.lastDragging, false,
                zoomFactor, totalZoomFactor,
                null,
            ),
        )
    }

    override fun onRotateStep(
        phase: GestureStepPhase,
        x: Double,
        y: Double,
        angle: Double,
        totalAngle: Double,
    ) {
        val view = bridge.mapView ?: return
        val fxType = when (phase) {
            GestureStepPhase.Started -> RotateEvent.ROTATION_STARTED
            GestureStepPhase.Update -> RotateEvent.ROTATE
            GestureStepPhase.Finished -> RotateEvent.ROTATION_FINISHED
        }
        val screen = bridge.toScreenPoint(view, x, y)
        Event.fireEvent(
            view,
            RotateEvent(
                fxType,
                x, y, screen.x, screen.y,
                false, false, false, false,
                bridge.lastDragging, false,
                angle, totalAngle,
                null,
            ),
        )
    }

    override fun onPanStep(dx: Double, dy: Double) {
        // Pan steps are also ignored when touch panning is turned off on the view.
        val panner = bridge.mapView?.takeIf(MapView::isEnableTouchPan) ?: return
        panMapView(panner, dx, dy)
    }
}
