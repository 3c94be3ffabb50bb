/*
 * Selects one feature by object id in a named feature layer of a map view, and clears the
 * selections on every feature layer. selectFeature queries that layer's table for features inside
 * the current visible extent. When the query future completes, it selects the first feature whose
 * OBJECTID string equals the id. Nothing happens if the map, layer, viewpoint or table is missing,
 * or if no feature matches.
 */
package no.callelor.arcgis.jvm.map

import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.data.FeatureQueryResult
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.MapView

object FeatureSelector {
    fun selectFeature(view: MapView, name: String, id: String) {
        val map = view.map
        val layers = map?.operationalLayers
        // Only the first FeatureLayer whose name equals name exactly is used.
        val layer = layers
            ?.filterIsInstance<FeatureLayer>()
            ?.find { it.name == name }

        val viewpoint = view.getCurrentViewpoint(Viewpoint.Type.BOUNDING_GEOMETRY)

        if (layer != null && viewpoint != null) {
            val parameters = QueryParameters().apply {
                geometry = viewpoint.targetGeometry
                outSpatialReference = SpatialReference.create(25833)
            }

            val futureResult = layer.featureTable?.queryFeaturesAsync(parameters)

            if (futureResult != null) {
                futureResult.addDoneListener {
                    selectMatchingFeature(futureResult, layer, id)
                }
            }
        }
    }

    fun clearSelections(view: MapView) {
        view.map?.operationalLayers
            ?.filterIsInstance<FeatureLayer>()
            ?.forEach {
                it.clearSelection()
            }
    }

    private fun selectMatchingFeature(futureResult: ListenableFuture<FeatureQueryResult>, layer: FeatureLayer, id: String) {
        // This runs in the done listener, so get() returns at once; a failed query throws from
        // here instead.
        val query = futureResult.get()
        val found = query?.find {
            id == ObjectIdReader.getObjectId(it)
        }

        if (found != null) {
            layer.selectFeature(found)
        }
    }
}
