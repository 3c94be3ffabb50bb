/*
 * Exposes operational layers as a Kotlin Grouping keyed by layer type, so callers can use
 * eachCount, fold or aggregate per MapLayerType.
 */
package no.callelor.arcgis.jvm

import kotlin.collections.Grouping

import no.callelor.common.model.map.MapLayerType
import no.callelor.common.model.map.OperationalLayer

class MapLayerGrouping(private val source: Iterable<OperationalLayer>) : Grouping<OperationalLayer, MapLayerType> {
    override fun sourceIterator(): Iterator<OperationalLayer> = source.iterator()
    override fun keyOf(element: OperationalLayer): MapLayerType = element.type
}
