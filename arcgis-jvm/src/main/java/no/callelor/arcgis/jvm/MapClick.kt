package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import javafx.scene.paint.Color
import no.callelor.common.model.map.LockedNavigationMode
import no.callelor.common.model.map.MapContext
import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.ModeInteraction
import no.callelor.common.model.map.SilentInteraction

/**
 * Installs the click handler that emits identify events and updates a temporary marker.
 * Navigation is turned off while a [ModeInteraction] uses a [LockedNavigationMode], and
 * the handler is removed for [ModeInteraction] and [SilentInteraction].
 */
fun installClickHandler(
    mapView: MapView,
    onMapClick: (MapEvent) -> Unit,
    overlay: GraphicsOverlay,
    interaction: MapContext
) {
    // Navigation stays on for every context except a ModeInteraction whose mode is a
    // LockedNavigationMode. The flags are set before the early return below, so they also apply
    // when no click handler is installed.
    val navigationEnabled = interaction !is ModeInteraction || interaction.mode !is LockedNavigationMode
    mapView.isEnableMousePan = navigationEnabled
    mapView.isEnableMouseZoom = navigationEnabled
    mapView.isEnableKeyboardNavigation = navigationEnabled
    mapView.isEnableTouchPan = navigationEnabled
    mapView.isEnableTouchZoom = navigationEnabled
    mapView.isEnableTouchRotate = navigationEnabled

    // Both of these contexts drop the handler, so clicks produce no marker and no identify event
    // while they are active.
    if (interaction is ModeInteraction || interaction is SilentInteraction) {
        mapView.onMouseClicked = null
        return
    }

    mapView.onMouseClicked =
        MapClickHandler(
            overlay = overlay,
            mapView = mapView,
            onIdentify = onMapClick
        )
}

/**
 * Shows a temporary marker at the clicked map location.
 */
fun showMarker(overlay: GraphicsOverlay, point: Point) {
    // Clearing first leaves the marker as the only graphic in the overlay. Anything else drawn
    // into the same overlay is removed too.
    overlay.graphics.clear()
    val symbol = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.X, Color.RED, 25f)
    overlay.graphics.add(Graphic(point, symbol))
}
