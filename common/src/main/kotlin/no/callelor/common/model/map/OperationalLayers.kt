/*
 * Layers for the map to show; by default a layer is fully opaque, visible and has a null
 * definitionExpression.
 */
package no.callelor.common.model.map

data class OperationalLayers(val layers: List<OperationalLayer>)

data class OperationalLayer(
    val key: String,
    val name: String,
    val url: String,
    val type: MapLayerType,
    val definitionExpression: String? = null,
    val opacity: Double = 1.0,
    val isVisible: Boolean = true,
)

enum class MapLayerType { FEATURE, TILED, VECTOR_TILED, WMTS, MAP_IMAGE }
