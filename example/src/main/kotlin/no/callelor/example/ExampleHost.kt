/*
 * Runs a demo Swing window around the map panel, with a fixed location source and an event flow.
 * Once the panel reports its map loaded, it receives the layers and a zoom command through its
 * MapInputCallbacks.
 */
package no.callelor.example

import javax.swing.JFrame
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import no.callelor.arcgis.jvm.ArcGISPanelProvider
import no.callelor.arcgis.jvm.MapInputCallbacks
import no.callelor.arcgis.jvm.contracts.Provider
import no.callelor.arcgis.jvm.location.Subscription
import no.callelor.arcgis.jvm.location.UpdateSource
import no.callelor.common.model.location.LocationEvent
import no.callelor.common.model.map.ArcGISEvents
import no.callelor.common.model.map.BaseMap
import no.callelor.common.model.map.IdentifyContext
import no.callelor.common.model.map.MapConfig
import no.callelor.common.model.map.MapLayerType
import no.callelor.common.model.map.OperationalLayer
import no.callelor.common.model.map.OperationalLayers
import no.callelor.common.model.map.ZoomToPoint

/** The host's one location fix (EPSG:25833, central Oslo), handed to every subscriber. */
private object HostLocation : Provider, UpdateSource {
    /**
     * Returns itself, so provider and update source are one object.
     */
    override fun getHandle(): UpdateSource = this

    override fun subscribe(listener: (LocationEvent) -> Unit): Subscription {
        // The listener is called once, synchronously inside subscribe, and cancel does nothing, so
        // subscribers see only this single fix.
        listener(LocationEvent(262_000.0, 6_649_500.0, 25833, 10.0, null))
        return object : Subscription {
            override fun cancel() = Unit
        }
    }
}

/**
 * A minimal Swing host: opens the map panel in a window and prints every MapEvent, one a line.
 * The basemap URL comes from the system property `callelor.basemapUrl`; URLs are only names here.
 */
fun main() {
    ArcGISPanelProvider.initArcGISSdk2()
    // SupervisorJob keeps one failing child coroutine from cancelling the rest of the scope.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // No replay and no buffer: an emit suspends until every subscriber takes the value.
    val events = MutableSharedFlow<ArcGISEvents>()
    val baseMapUrl = System.getProperty("callelor.basemapUrl", "https://tiles.example/arcgis/rest/services/Basemap/MapServer")
    val layers = OperationalLayers(
        listOf(
            OperationalLayer("roads", "Roads", "https://features.example/arcgis/rest/services/Roads/FeatureServer/0", MapLayerType.FEATURE),
            OperationalLayer("terrain", "Terrain", "https://tiles.example/arcgis/rest/services/Terrain/MapServer", MapLayerType.TILED, opacity = 0.5),
        ),
    )
    SwingUtilities.invokeLater {
        val frame = JFrame("Callelor map example")
        // lateinit so the load callback can refer to the callbacks before they are assigned;
        // reading it earlier throws UninitializedPropertyAccessException.
        lateinit var callbacks: MapInputCallbacks
        val panel = ArcGISPanelProvider.provideJFXPanelMap2(
            scope,
            MapConfig(BaseMap(baseMapUrl, null), IdentifyContext),
            events,
            { event -> println(event) },
            false,
            HostLocation,
        ) { loaded ->
            if (loaded) {
                // With loaded false the panel gets no layers and no zoom.
                callbacks.setSource(layers)
                callbacks.setMode(ZoomToPoint(262_000.0, 6_649_500.0, 25833, 50_000.0))
            }
        }
        // The cast throws ClassCastException if the panel does not implement MapInputCallbacks.
        callbacks = panel as MapInputCallbacks
        // Closing the window ends the JVM.
        frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
        frame.contentPane.add(panel)
        frame.setSize(900, 700)
        frame.isVisible = true
    }
}
