/*
 * Helpers that compare a map's live layer list with the model's operational layers, read a service
 * URL from a runtime layer, and copy model settings onto a layer. layersDiffer joins both sides,
 * in order, into one string, so any change of order, URL or feature definition expression counts
 * as a difference.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.layers.WmtsLayer
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.mapping.LayerList

import no.callelor.common.Logger
import no.callelor.common.model.map.MapLayerType
import no.callelor.common.model.map.OperationalLayer
import no.callelor.common.model.map.OperationalLayers

// Feature layers also take their definition expression into account when comparing.
fun LayerList.layersDiffer(model: OperationalLayers) =
    joinToString { if (it is FeatureLayer) getLayerUrl(it) + it.definitionExpression else getLayerUrl(it) } !=
            model.layers.joinToString { if (it.type == MapLayerType.FEATURE) it.url + it.definitionExpression else it.url }

/**
 * Returns the service URI for five layer kinds; a feature layer counts only when backed by a
 * ServiceFeatureTable, any other layer yields unknown_url, and a null uri throws through !!.
 */
fun getLayerUrl(layer: Layer): String = when {
    layer is ArcGISTiledLayer -> layer.uri!!
    layer is FeatureLayer && layer.featureTable is ServiceFeatureTable -> (layer.featureTable!! as ServiceFeatureTable).uri!!
    layer is ArcGISVectorTiledLayer -> layer.uri!!
    layer is WmtsLayer -> layer.uri!!
    layer is ArcGISMapImageLayer -> layer.uri!!
    else -> "unknown_url"
}

fun Layer.applyLayerSettings(settings: OperationalLayer) {
    // Opacity is compared after conversion to Float, so it is logged and written only when it
    // really differs, while visibility is written on every call.
    if (opacity != settings.opacity.toFloat()) {
        Logger.info("MAP_ARCGIS", "Map layer opacity changed ${settings.name}")
        opacity = settings.opacity.toFloat()
    }
    isVisible = settings.isVisible
}

/** The key of the [OperationalLayer] that [LayerFactory] built this layer from. */
fun Layer.sourceKey(): String? = id
