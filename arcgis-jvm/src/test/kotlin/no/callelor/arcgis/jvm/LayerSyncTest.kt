/*
 * Checks layersDiffer and syncOperationalLayers on a MapView whose two layers were built by
 * LayerFactory. If a model only changes opacity or visibility, it must keep the same layer objects
 * and update them in place. If it adds a layer or changes a definition expression, layersDiffer
 * must be true. Sync then uses the prebuilt layers passed by key and reuses the existing ones.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.MapView
import no.callelor.arcgis.jvm.FxTestSupport.onFx
import no.callelor.common.model.map.MapLayerType
import no.callelor.common.model.map.OperationalLayer
import no.callelor.common.model.map.OperationalLayers
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LayerSyncTest {
    private val roads = OperationalLayer("roads", "Roads", "https://f.example/roads", MapLayerType.FEATURE, "a=1")
    private val terrain = OperationalLayer("terrain", "Terrain", "https://t.example/terrain", MapLayerType.TILED)
    /**
     * The view is built inside onFx, which also starts the JavaFX toolkit for the class.
     */
    private val view = onFx {
        MapView().apply {
            map = ArcGISMap(Basemap(ArcGISTiledLayer("https://t.example/base")))
            map.operationalLayers.addAll(listOf(roads, terrain).map(LayerFactory::createLayer))
        }
    }
    /**
     * Copied into a new list, so later assertions can check the original layer objects after the
     * map's list is changed.
     */
    private val before = view.map.operationalLayers.toList()

    @Test
    fun `only changed settings keep the layers and apply the settings by name`() {
        val model = OperationalLayers(listOf(roads.copy(opacity = 0.4), terrain.copy(isVisible = false)))
        // Changing only opacity and visibility must not count as a difference.
        assertFalse(view.map.operationalLayers.layersDiffer(model))
        onFx { view.syncOperationalLayers(model, emptyMap()) }
        assertEquals(before, view.map.operationalLayers)
        // The model's opacity 0.4 is read back as the Float 0.4f on the same layer object.
        assertEquals(0.4f, before[0].opacity)
        assertFalse(before[1].isVisible)
    }

    @Test
    fun `a changed definition expression rebuilds the list with the layers built for it`() {
        val parks = OperationalLayer("parks", "Parks", "https://f.example/parks", MapLayerType.FEATURE)
        val built = LayerFactory.createLayer(parks)
        // Terrain is dropped, parks is added first, and roads' expression changes from a=1 to a=2.
        val model = OperationalLayers(listOf(parks, roads.copy(definitionExpression = "a=2")))
        assertTrue(view.map.operationalLayers.layersDiffer(model))
        // Only parks is supplied prebuilt; roads has to be taken from the existing list.
        onFx { view.syncOperationalLayers(model, mapOf("parks" to built)) }
        // The old roads layer object is reused in second place, after the prebuilt parks layer.
        assertEquals(listOf(built, before[0]), view.map.operationalLayers)
        assertEquals("a=2", (before[0] as FeatureLayer).definitionExpression)
    }
}
