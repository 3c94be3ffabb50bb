/*
 * Builds layers off the UI thread, then hands them to the map view on the JavaFX thread.
 */
package no.callelor.arcgis.jvm

import javafx.application.Platform
import no.callelor.common.model.map.OperationalLayer
import no.callelor.common.model.map.OperationalLayers

internal class ApplyLayersCoroutine(
    private val layersToBuild: List<OperationalLayer>,
    private val panel: ArcGISMapPanel,
    private val updateVersion: Long,
    private val operationalLayers: OperationalLayers,
) {
    suspend fun applyLayers() {
        val layersBuilt = ArcGISPanelProvider.buildLayerMap(layersToBuild)
        Platform.runLater {
            // The result is dropped if the panel is not ready or a newer layer update has started
            // since this one was queued.
            if (!panel.isReady() || updateVersion != panel.operationLayerUpdateVersion) return@runLater
            panel.mapView.syncOperationalLayers(operationalLayers, layersBuilt)
        }
    }
}
