/*
 * Handles map clicks. A still primary click clears the marker, then either reports a dismissed
 * callout or converts the screen point to map coordinates. In that case it marks the point, clears
 * feature selections and emits a click event with the visible layers and view width.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import javafx.event.EventHandler
import javafx.geometry.Point2D
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import no.callelor.arcgis.jvm.display.SelectionClearer
import no.callelor.common.model.map.CalloutDismissed
import no.callelor.common.model.map.Coordinate
import no.callelor.common.model.map.MapClickEvent
import no.callelor.common.model.map.MapEvent

internal class MapClickHandler(
    private val overlay: GraphicsOverlay,
    private val mapView: MapView,
    private val onIdentify: (MapEvent) -> Unit
) : EventHandler<MouseEvent> {
    override fun handle(mouseEvent: MouseEvent) {
        // Clear any marker regardless of where the click happened
        if (mouseEvent.button == MouseButton.PRIMARY && mouseEvent.isStillSincePress) {
            clearOverlay(overlay)
        } else {
            return
        }
        // If the click only dismisses a callout, report that instead of identifying.
        if (dismissCallout(mapView)) {
            onIdentify(CalloutDismissed)
            return
        }

        val screenPoint = Point2D(mouseEvent.x, mouseEvent.y)
        val mapPoint = mapView.screenToLocation(screenPoint)

        val time = System.currentTimeMillis()
        // A click that maps to no location still clears the marker but emits no event.
        if (mapPoint != null) {
            showMarker(overlay, mapPoint)
            SelectionClearer.clearFeatureSelections(mapView)
            onIdentify(
                MapClickEvent(
                    time,
                    Coordinate(mapPoint.x, mapPoint.y),
                    mapView
                        .map
                        .operationalLayers
                        .filter { it.opacity > 0f && it.isVisibleAtScale(mapView.mapScale) }
                        .map { it.name },
                    mapView.visibleArea.extent.let { it.xMax - it.xMin }
                )
            )
        }
    }
}
