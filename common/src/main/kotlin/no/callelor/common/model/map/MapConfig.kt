/*
 * Groups what a map is built from, basemap and context, with value types for settings, grid and
 * symbols.
 */
package no.callelor.common.model.map

import no.callelor.common.model.map.sketch.SketchLayers

data class MapConfig(val baseMap: BaseMap, val mapContext: MapContext) {
    /**
     * Recomputed from mapContext on each read, so copies with another context can name another
     * layer.
     */
    val sketchLayerName: String?
        get() = SketchLayers.layerName(mapContext)
}

data class BaseMap(val url: String, val maxScale: Double?)

/** The map's user settings. */
data class ArcGISSetting(val showAttribution: Boolean, val showLocationAccuracy: Boolean)

/** Colours are ARGB. */
data class BackgroundGridSettings(val color: Int, val lineColor: Int, val boldLines: Boolean)

data class EsriSymbol(val json: String, val geometryType: SymbolGeometryType)

enum class SymbolGeometryType { Point, PolyLine, Polygon }
