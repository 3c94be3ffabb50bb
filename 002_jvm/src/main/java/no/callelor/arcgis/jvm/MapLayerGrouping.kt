package no.callelor.arcgis.jvm

import kotlin.collections.Grouping

import no.callelor.common.model.map.MapLayerConfig
import no.callelor.common.model.map.MapLayerType

class MapLayerGrouping(private val source: Iterable<MapLayerConfig>) : Grouping<MapLayerConfig, MapLayerType> {
    override fun sourceIterator(): Iterator<MapLayerConfig> = source.iterator()
    override fun keyOf(element: MapLayerConfig): MapLayerType = element.type
}
