/*
 * Clears selections on every feature layer of the view's map, skipping other layer types, and does
 * nothing when there is no map.
 */
package no.callelor.arcgis.jvm.display

import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.mapping.view.MapView

object SelectionClearer {
    fun clearFeatureSelections(view: MapView) {
        view.map?.operationalLayers?.let { layers ->
            layers.filterIsInstance<FeatureLayer>().forEach { layer ->
                layer.clearSelection()
            }
        }
    }
}
