/*
 * Exercises the shared panel's setters end to end on the JavaFX thread: reuse of an open panel,
 * layer sync, zoom and draw commands, background grid colours, basemap queries, view settings, the
 * section frame, the host location feed, disposal, keyboard zoom, feature selection and geometry
 * rendering. Every test calls open first, which composes a screen as the host does and waits for
 * MapLoaded(true). Most then call centre to fix a known viewpoint, act, and poll the view with
 * awaitFx.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import java.util.concurrent.CopyOnWriteArrayList
import javafx.scene.input.KeyCode
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color
import javafx.scene.shape.Rectangle
import no.callelor.arcgis.jvm.FxTestSupport.awaitFx
import no.callelor.arcgis.jvm.FxTestSupport.onFx
import no.callelor.arcgis.jvm.PanelHost.X0
import no.callelor.arcgis.jvm.PanelHost.Y0
import no.callelor.arcgis.jvm.PanelHost.assertColor
import no.callelor.arcgis.jvm.PanelHost.centre
import no.callelor.arcgis.jvm.PanelHost.centrePoint
import no.callelor.arcgis.jvm.PanelHost.colorOf
import no.callelor.arcgis.jvm.PanelHost.events
import no.callelor.arcgis.jvm.PanelHost.key
import no.callelor.arcgis.jvm.PanelHost.open
import no.callelor.arcgis.jvm.PanelHost.panel
import no.callelor.arcgis.jvm.PanelHost.press
import no.callelor.arcgis.jvm.PanelHost.view
import no.callelor.arcgis.jvm.contracts.Provider
import no.callelor.arcgis.jvm.location.Subscription
import no.callelor.arcgis.jvm.location.UpdateSource
import no.callelor.arcgis.jvm.map.FeatureSelector
import no.callelor.arcgis.jvm.map.GeometryRenderer
import no.callelor.common.model.location.LocationEvent
import no.callelor.common.model.map.ArcGISSetting
import no.callelor.common.model.map.AutoPanModeChanged
import no.callelor.common.model.map.BackgroundGridSettings
import no.callelor.common.model.map.DrawGeometries
import no.callelor.common.model.map.GeometriesModel
import no.callelor.common.model.map.GeometryModel
import no.callelor.common.model.map.GoToCurrentLocation
import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.MapLayerType
import no.callelor.common.model.map.MapLoaded
import no.callelor.common.model.map.MapRotationChanged
import no.callelor.common.model.map.NoRotation
import no.callelor.common.model.map.OperationalLayer
import no.callelor.common.model.map.OperationalLayers
import no.callelor.common.model.map.Rotation
import no.callelor.common.model.map.ZoomToExtent
import no.callelor.common.model.map.ZoomToFeature
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PanelJobsTest {
    /** The host's location feed: hands on each fix and records when it is let go. */
    class Feed(private var fix: LocationEvent) : Provider, UpdateSource {
        /**
         * Stored so a test can push a later fix by calling it directly.
         */
        var listener: ((LocationEvent) -> Unit)? = null
        var cancelled = false
        override fun getHandle() = this
        override fun subscribe(listener: (LocationEvent) -> Unit): Subscription {
            this.listener = listener
            // The current fix is handed on at once during subscribe, so the display has a position
            // as soon as it starts.
            listener(fix)
            // Cancelling only sets the flag; the listener stays stored.
            return object : Subscription { override fun cancel() { cancelled = true } }
        }
    }

    /**
     * Read directly inside awaitFx conditions, which already run on the FX thread; elsewhere it is
     * wrapped in onFx.
     */
    private fun extent() = view.visibleArea.extent

    private fun layers() = view.map.operationalLayers.map { it.id }

    @Test
    fun `the panel opens once and is reused and recomposed`() {
        // A fixed URL, so the second open asks for the same basemap.
        val first = open(url = "https://tiles.example/reuse")
        assertTrue(first.isShowing)
        assertTrue(events.any { it is AutoPanModeChanged })
        // Rotations 45.3 and 45.6 are both expected to report as Rotation(45f), and 0 as
        // NoRotation, one event per change.
        listOf(45.3, 0.0, 45.6, 0.0).forEach { r -> onFx { view.setViewpoint(Viewpoint(Point(X0, Y0, SpatialReference.create(25833)), 10_000.0, r)) } }
        assertEquals(listOf(Rotation(45f), NoRotation, Rotation(45f), NoRotation), events.filterIsInstance<MapRotationChanged>().map { it.rotation })
        val second = open(url = "https://tiles.example/reuse")
        assertSame(first, second)
        // Open replaces the event list, so after reuse it holds only the new MapLoaded(true).
        assertEquals(listOf<MapEvent>(MapLoaded(true)), events)
    }

    @Test
    fun `operational layers are added, removed, reordered and set`() {
        open()
        fun set(vararg l: OperationalLayer) = panel.setSource(OperationalLayers(l.toList()))
        val roads = OperationalLayer("roads", "Roads", "https://f.example/roads", MapLayerType.FEATURE, "a=1")
        val terrain = OperationalLayer("terrain", "Terrain", "https://t.example/terrain", MapLayerType.TILED, opacity = 0.5)
        val parks = OperationalLayer("parks", "Parks", "https://f.example/parks", MapLayerType.FEATURE)
        set(roads, terrain)
        // Layer ids follow the model keys, in model order.
        awaitFx { layers() == listOf("roads", "terrain") }
        assertEquals("a=1", onFx { (view.map.operationalLayers[0] as FeatureLayer).definitionExpression })
        // The model's opacity 0.5 is read back as 0.5f.
        assertEquals(0.5f, onFx { view.map.operationalLayers[1].opacity })
        set(terrain.copy(opacity = 0.3, isVisible = false), parks)
        // Roads is removed, terrain moves to the front, and parks is added after it.
        awaitFx { layers() == listOf("terrain", "parks") }
        assertEquals(0.3f, onFx { view.map.operationalLayers[0].opacity })
        assertFalse(onFx { view.map.operationalLayers[0].isVisible })
        set(parks.copy(definitionExpression = "b=2"), terrain)
        awaitFx { layers() == listOf("parks", "terrain") }
        // Parks takes the new expression b=2.
        assertEquals("b=2", onFx { (view.map.operationalLayers[0] as FeatureLayer).definitionExpression })
        // Terrain's plain model brings the layer back to visible.
        assertTrue(onFx { view.map.operationalLayers[1].isVisible })
    }

    @Test
    fun `map commands move the view once the layout is stable`() {
        open()
        centre()
        panel.setMode(ZoomToExtent(X0, Y0, X0 + 400, Y0 + 100, 25833))
        // The view is expected to match the command's xMin and xMax exactly.
        awaitFx { extent().let { it.xMin == X0 && it.xMax == X0 + 400 } }
        // Centres elsewhere first, so the feature zoom below has to move the view.
        centre(X0 + 1000, Y0, 20_000.0)
        panel.setMode(ZoomToFeature("""{"paths":[[[$X0,$Y0],[${X0 + 200},${Y0 + 10}]]],"spatialReference":{"wkid":25833}}"""))
        // The polyline runs from X0 to X0 + 200 in wkid 25833, and the view is expected to frame
        // exactly that x range.
        awaitFx { extent().let { it.xMin == X0 && it.xMax == X0 + 200 } }
        // The graphics list is read once; later draws are checked on this same list.
        val highlight = panel.graphicsViewpointHighlight.graphics
        panel.setMode(DrawGeometries(GeometriesModel(listOf(GeometryModel.Point(X0 + 50, Y0, 25833))), zoom = false))
        // A point drawn with zoom = false is still expected to be centred, at scale 5000.
        awaitFx { highlight.size == 1 && centrePoint()?.x == X0 + 50 && view.mapScale == 5000.0 }
        // An unselected geometry is expected in #FFFF00 at 0.4 opacity.
        assertColor(Color.web("#FFFF00", 0.4), colorOf(highlight[0].symbol))
        val path = GeometryModel.Paths(listOf(GeometryModel.Paths.Path(listOf(GeometryModel.Paths.PathPoint(X0, Y0),
            GeometryModel.Paths.PathPoint(X0 + 600, Y0)))), 25833)
        panel.setMode(DrawGeometries(GeometriesModel(listOf(path)), zoom = true, selected = true))
        // With zoom = true the 600 m path is centred at X0 + 300, and at least its full width is
        // in view.
        awaitFx { centrePoint()?.x == X0 + 300 && extent().width >= 600.0 }
        // single() shows the earlier point was replaced, and a selected geometry is expected in
        // #00FFFF.
        assertColor(Color.web("#00FFFF"), colorOf(highlight.single().symbol))
    }

    @Test
    fun `the background grid takes the host's colours`() {
        open()
        // ARGB ints: the grid colour is opaque #336699, and the line colour is white with alpha
        // 128 of 255, as the assertions below expect.
        panel.setSelection(BackgroundGridSettings(0xFF336699.toInt(), 0x80FFFFFF.toInt(), true))
        // The line width reaching 0.5 is waited on as the sign that the settings got to the view.
        awaitFx { view.backgroundGrid.gridLineWidth == 0.5f }
        assertEquals(Color.web("#336699"), view.backgroundGrid.color)
        assertEquals(Color.web("#FFFFFF", 128 / 255.0), view.backgroundGrid.gridLineColor)
    }

    @Test
    fun `a new basemap reports loading, a known one only its max scale`() {
        open()
        val loaded = CopyOnWriteArrayList<Boolean>()
        panel.onQuery("https://tiles.example/other", 500.0) { loaded.add(it) }
        // A basemap URL not yet seen reports false and then true.
        awaitFx { loaded == listOf(false, true) }
        panel.onQuery("https://tiles.example/other", 2000.0) { loaded.add(it) }
        // The same URL again only sets maxScale to 2000 and reports nothing more, as the next line
        // checks.
        awaitFx { view.map.maxScale == 2000.0 }
        assertEquals(listOf(false, true), loaded)
    }

    @Test
    fun `map settings reach the view`() {
        open()
        panel.setListener(ArcGISSetting(showAttribution = true, showLocationAccuracy = true))
        // Both flags are expected on the view: attribution text and location accuracy.
        awaitFx { view.isAttributionTextVisible && view.locationDisplay.isShowAccuracy }
    }

    @Test
    fun `the section frame is shown and sized and the map dimmed`() {
        open()
        // The view's parent StackPane holds the frame rectangle at index 1 and the dim rectangle
        // at index 2.
        val (pane, frame, dim) = onFx { (view.parent as StackPane).let { Triple(it, it.children[1] as Rectangle, it.children[2] as Rectangle) } }
        panel.setIdentifyEnabled(true) {}
        panel.setNavigationEnabled(true)
        panel.setInteractive(true)
        // With all three on, frame and dim show and the frame width is the pane height / 1.2, so a
        // 600 px pane gives 500.
        awaitFx { frame.isVisible && dim.isVisible && frame.width == pane.height / 1.2 }
        panel.setNavigationEnabled(false)
        panel.setInteractive(false)
        panel.setIdentifyEnabled(false) {}
        // With all off, both hide and the frame becomes a square with side pane width / 1.2.
        awaitFx { !frame.isVisible && !dim.isVisible && frame.width == pane.width / 1.2 && frame.height == pane.width / 1.2 }
    }

    @Test
    fun `the location display follows the host's location`() {
        val feed = Feed(LocationEvent(X0 + 10, Y0 + 20, 25833, 5.0, null))
        open(data = feed)
        centre()
        panel.setMode(GoToCurrentLocation)
        // GoToCurrentLocation is expected to centre on the first fix at scale 800.
        awaitFx { centrePoint()?.let { it.x == X0 + 10 && it.y == Y0 + 20 } == true && view.mapScale == 800.0 }
        // Calling the stored listener pushes a new fix, and the view is expected to follow it.
        feed.listener!!(LocationEvent(X0 + 30, Y0 + 40, 25833, 5.0, null))
        awaitFx { centrePoint()?.let { it.x == X0 + 30 && it.y == Y0 + 40 } == true }
    }

    @Test
    fun `disposing a screen detaches the location and keeps the viewpoint`() {
        val feed = Feed(LocationEvent(X0, Y0, 25833, 5.0, null))
        open(data = feed)
        centre(X0 + 500, Y0, 10_000.0)
        val before = onFx { extent() }
        val disposed = CopyOnWriteArrayList<MapEvent>()
        // Setting an identify listener here disposes the screen: it reports MapLoaded(false) to
        // the new listener and cancels the feed's subscription.
        panel.setIdentifyListener { disposed.add(it) }
        assertEquals(listOf<MapEvent>(MapLoaded(false)), disposed)
        assertTrue(feed.cancelled)
        // The default URL is new, so a new map is built; its initial viewpoint must be the extent
        // shown before disposal.
        open()
        val kept = onFx { view.map.initialViewpoint.targetGeometry.extent }
        assertEquals(listOf(before.xMin, before.yMin, before.xMax, before.yMax), listOf(kept.xMin, kept.yMin, kept.xMax, kept.yMax))
        assertEquals(X0 + 500, centrePoint()!!.x, 1e-6)
    }

    @Test
    fun `a press gives the map the keys, plus and minus zoom it, other keys go to the view`() {
        open()
        centre(scale = 10_000.0)
        // Focus starts on the parent, so the press below is what hands keys to the map.
        onFx { view.parent.requestFocus() }
        press(0.0, 0.0)
        key(KeyCode.PLUS)
        // PLUS takes the scale from 10 000 to 8000; MINUS then multiplies by 1.2, giving 9600
        // rather than 10 000.
        assertEquals(8000.0, view.mapScale, 1e-6)
        key(KeyCode.MINUS)
        assertEquals(9600.0, view.mapScale, 1e-6)
        key(KeyCode.LEFT)
        // The left arrow moves the centre west of X0.
        assertTrue(centrePoint()!!.x < X0)
    }

    @Test
    fun `a feature in view is selected by its OBJECTID`() {
        open()
        panel.setSource(OperationalLayers(listOf(OperationalLayer("p", "Parcels", "https://f.example/parcels", MapLayerType.FEATURE))))
        awaitFx { view.map.operationalLayers.size == 1 }
        centre()
        val layer = onFx { view.map.operationalLayers[0] as FeatureLayer }
        val table = layer.featureTable as ServiceFeatureTable
        // Two features lie 10 and 20 m east of the centre and a third 90 km east, outside the
        // view; selecting id 3 is expected to leave only id 2 selected.
        listOf(X0 + 10, X0 + 20, X0 + 90_000).forEach {
            table.addFeatureAsync(table.createFeature(mapOf("name" to "f"), Point(it, Y0, SpatialReference.create(25833))))
        }
        // OBJECTID comes back as a Long, hence 2L in the expected list.
        fun selected() = onFx { layer.selectedFeaturesAsync.get().map { it.attributes["OBJECTID"] } }
        onFx { FeatureSelector.selectFeature(view, "Parcels", "2") }
        onFx { FeatureSelector.selectFeature(view, "Parcels", "3") }
        assertEquals(listOf<Any>(2L), selected())
        onFx { FeatureSelector.clearSelections(view) }
        assertEquals(emptyList<Any>(), selected())
    }

    @Test
    fun `rendered geometries are drawn and the view zoomed to their scaled extent`() {
        open()
        centre()
        // A 100 m square whose lower-left corner is at x, Y0.
        fun square(x: Double) = GeometryModel.Polygons.Polygon(listOf(x to Y0, x + 100 to Y0, x + 100 to Y0 + 100, x to Y0 + 100)
            .map { GeometryModel.Polygons.PolygonPoint(it.first, it.second) })
        val overlay = GraphicsOverlay()
        val model = GeometriesModel(listOf(GeometryModel.Polygons(listOf(square(X0), square(X0 + 200)), 25833)))
        onFx { GeometryRenderer.renderGeometries(view, model, true, 2f, overlay, false) }
        // Each polygon in the model becomes its own graphic.
        assertEquals(2, overlay.graphics.size)
        assertColor(Color.web("#FFFF00", 0.4), colorOf(overlay.graphics[0].symbol))
        val e = onFx { extent() }
        assertEquals(X0 + 150, (e.xMin + e.xMax) / 2, 1e-6)
        // The squares span X0 to X0 + 300 and 100 m in y, so the view is expected to be at least
        // twice that, 600 by 200, centred on X0 + 150.
        assertTrue(e.width >= 600.0 - 1e-6 && e.height >= 200.0 - 1e-6)
    }
}
