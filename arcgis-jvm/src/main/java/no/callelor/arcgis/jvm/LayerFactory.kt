/*
 * Turns each OperationalLayer model into the matching ArcGIS runtime layer, and each zoom command
 * into a Viewpoint. createLayer picks the layer class from the model's type, then sets the model's
 * key and name on the layer and passes it and the model to applyLayerSettings. The three viewpoint
 * functions build their geometry in the command's spatial reference, or parse it from JSON, and
 * wrap it in a Viewpoint.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.layers.WmtsLayer
import com.esri.arcgisruntime.mapping.Viewpoint
import no.callelor.common.model.map.MapLayerType
import no.callelor.common.model.map.OperationalLayer
import no.callelor.common.model.map.ZoomToExtent
import no.callelor.common.model.map.ZoomToFeature
import no.callelor.common.model.map.ZoomToPoint

/**
 * Builds ArcGIS layers from [OperationalLayer]s, and viewpoints from map commands.
 * The layer's id holds the key it was built from (see [sourceKey]).
 */
object LayerFactory {
    fun createLayer(layer: OperationalLayer): Layer {
        // The when is used as an expression and has no else branch, so adding a MapLayerType value
        // will not compile until it gets a case here.
        val created = when (layer.type) {
            MapLayerType.FEATURE -> FeatureLayer(ServiceFeatureTable(layer.url)).apply {
                // Only feature layers take the definition expression; the other branches leave
                // that model field unused.
                definitionExpression = layer.definitionExpression
            }
            MapLayerType.TILED -> ArcGISTiledLayer(layer.url)
            MapLayerType.VECTOR_TILED -> ArcGISVectorTiledLayer(layer.url)
            MapLayerType.WMTS -> WmtsLayer(layer.url)
            MapLayerType.MAP_IMAGE -> ArcGISMapImageLayer(layer.url)
        }
        // Id and name are set after the when, so every branch gets them whatever class it built.
        created.id = layer.key
        created.name = layer.name
        created.applyLayerSettings(layer)
        return created
    }

    fun viewpointForExtent(command: ZoomToExtent): Viewpoint =
        Viewpoint(Envelope(command.xMin, command.yMin, command.xMax, command.yMax, SpatialReference.create(command.wkid)))

    /**
     * The command's scale is passed on as the viewpoint's target scale, centred on the point.
     */
    fun viewpointForPoint(command: ZoomToPoint): Viewpoint =
        Viewpoint(Point(command.x, command.y, SpatialReference.create(command.wkid)), command.scale)

    /**
     * Only the parsed geometry's extent is used, so the view frames its bounding box rather than
     * the shape itself.
     */
    fun viewpointForFeature(command: ZoomToFeature): Viewpoint =
        Viewpoint(Geometry.fromJson(command.json).extent)
}
