/*
 * Tests identify on the shared PanelHost panel. A primary click sends a MapClickEvent with map
 * coordinates and the visible layer names, and places a red marker. IdentifyResult values emitted
 * on the host flow then fill an IdentifyResultView callout above that marker. The callout shows
 * loading and no-hit rows, closes and reports a single finished hit, and reports a clicked row.
 * Loading and no-hit rows are ignored when clicked.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import java.util.concurrent.CopyOnWriteArrayList
import javafx.scene.input.MouseEvent
import javafx.scene.paint.Color
import no.callelor.arcgis.jvm.FxTestSupport.awaitFx
import no.callelor.arcgis.jvm.FxTestSupport.onFx
import no.callelor.arcgis.jvm.PanelHost.X0
import no.callelor.arcgis.jvm.PanelHost.Y0
import no.callelor.arcgis.jvm.PanelHost.assertColor
import no.callelor.arcgis.jvm.PanelHost.centre
import no.callelor.arcgis.jvm.PanelHost.click
import no.callelor.arcgis.jvm.PanelHost.colorOf
import no.callelor.arcgis.jvm.PanelHost.events
import no.callelor.arcgis.jvm.PanelHost.flow
import no.callelor.arcgis.jvm.PanelHost.mouse
import no.callelor.arcgis.jvm.PanelHost.open
import no.callelor.arcgis.jvm.PanelHost.panel
import no.callelor.arcgis.jvm.PanelHost.view
import no.callelor.common.model.map.ArcGISEvents.IdentifyResult
import no.callelor.common.model.map.ArcGISEvents.IdentifyResult.IdentityItemEvent
import no.callelor.common.model.map.CalloutDismissed
import no.callelor.common.model.map.GeometryEmpty
import no.callelor.common.model.map.MapClickEvent
import no.callelor.common.model.map.MapLayerType
import no.callelor.common.model.map.OperationalLayer
import no.callelor.common.model.map.OperationalLayers
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PanelIdentifyTest {
    /**
     * Only the id-based fields differ between items, so a and b are told apart by equality.
     */
    private fun item(id: String) = IdentityItemEvent(id, "T$id", "H$id", "", IdentityItemEvent.defaultEditConfig(), 1, null, null,
        GeometryEmpty, null, "L", emptyList(), null, "")

    private val a = item("a")
    private val b = item("b")

    /**
     * The marker is the one graphic with a SimpleMarkerSymbol across all overlays; singleOrNull
     * gives null when there is none or more than one.
     */
    private fun marker() = view.graphicsOverlays.flatMap { it.graphics }.singleOrNull { it.symbol is SimpleMarkerSymbol }

    /**
     * The cast fails unless the callout is showing an IdentifyResultView.
     */
    private fun resultView() = view.callout.customView as IdentifyResultView

    private fun titles() = resultView().listView.items.map { it.title }

    @Test
    fun `a primary click marks the spot and reports the visible layers`() {
        open()
        // The second layer has opacity 0 and must be left out of the reported layer names.
        panel.setSource(OperationalLayers(listOf(OperationalLayer("r", "Roads", "https://f.example/r", MapLayerType.FEATURE),
            OperationalLayer("h", "Hidden", "https://t.example/h", MapLayerType.TILED, opacity = 0.0))))
        awaitFx { view.map.operationalLayers.size == 2 }
        centre()
        // Screen y grows downward and map y upward, so 100 px right and 50 px up at one metre a
        // pixel is X0 + 100, Y0 + 50.
        click(100.0, -50.0)
        val e = events.filterIsInstance<MapClickEvent>().single()
        // Values are rounded to six decimals to absorb floating error; the expected visible width
        // is 800 m at one metre a pixel.
        assertEquals(listOf(X0 + 100, Y0 + 50, 800.0), listOf(e.coordinate.x, e.coordinate.y, e.visibleWidth).map { Math.round(it * 1e6) / 1e6 })
        assertEquals(listOf("Roads"), e.layerNames)
        val m = onFx { marker()!! }
        // The marker sits exactly at the reported click coordinate.
        assertEquals(e.coordinate.x, (m.geometry as Point).x)
        assertColor(Color.RED, colorOf(m.symbol))
        flow.tryEmit(IdentifyResult(listOf(a, b), false))
        awaitFx { view.callout.isVisible }
        // A click while the callout shows dismisses it and clears the marker, and the last event
        // is CalloutDismissed rather than a new MapClickEvent.
        click(0.0, 0.0)
        assertEquals(CalloutDismissed, events.last())
        assertFalse(view.callout.isVisible)
        assertEquals(null, onFx { marker() })
    }

    @Test
    fun `identify results are listed at the marker and the picked item reported`() {
        open()
        centre()
        click(50.0, 50.0)
        flow.tryEmit(IdentifyResult(listOf(a, b), false))
        awaitFx { view.callout.isVisible && resultView().listView.items == listOf(a, b) }
        val at = onFx { view.locationToScreen(marker()!!.geometry as Point) }
        // The callout is expected to sit centred on the marker with its bottom edge on it, both
        // within 1 px.
        awaitFx { resultView().boundsInParent.let { Math.abs(it.centerX - at.x) < 1 && Math.abs(it.maxY - at.y) < 1 } }
        flow.tryEmit(IdentifyResult(emptyList(), true))
        // An empty result still loading shows the single row Laster...; an empty finished one
        // shows Ingen treff.
        awaitFx { titles() == listOf("Laster...") }
        flow.tryEmit(IdentifyResult(emptyList(), false))
        awaitFx { titles() == listOf("Ingen treff") }
        flow.tryEmit(IdentifyResult(listOf(a), false))
        // A single finished hit is reported straight to the host as the event, and the callout
        // closes.
        awaitFx { events.last() == a && !view.callout.isVisible }
        flow.tryEmit(IdentifyResult(listOf(a, b), false))
        awaitFx { view.callout.isVisible }
        onFx { resultView().listView.selectionModel.select(1) }
        // The click's coordinates do not pick the row; the selection made just before does, so b
        // is reported.
        mouse(MouseEvent.MOUSE_CLICKED, 5.0, 5.0, target = resultView().listView)
        assertEquals(b, events.last())
        assertFalse(view.callout.isVisible)
    }

    /**
     * Builds a detached IdentifyResultView on the FX thread that collects picked items into the
     * given list.
     */
    private fun shown(result: IdentifyResult, picked: MutableList<IdentityItemEvent>) =
        onFx { IdentifyResultView().apply { show(result) { picked.add(it) } } }

    private fun clickRow(v: IdentifyResultView, row: Int) {
        onFx { v.listView.selectionModel.select(row) }
        mouse(MouseEvent.MOUSE_CLICKED, 5.0, 5.0, target = v.listView)
    }

    @Test
    fun `a loading row is appended to the hits and ignored when clicked`() {
        val picked = CopyOnWriteArrayList<IdentityItemEvent>()
        val v = shown(IdentifyResult(listOf(a, b), true), picked)
        // The loading row is the view's own loadingItem, appended after the hits.
        assertEquals(listOf(a, b, v.loadingItem), v.listView.items)
        clickRow(v, 2)
        // Clicking the loading row must report nothing.
        assertTrue(picked.isEmpty())
    }

    @Test
    fun `a clicked no-hit row is ignored`() {
        val picked = CopyOnWriteArrayList<IdentityItemEvent>()
        val v = shown(IdentifyResult(emptyList(), false), picked)
        clickRow(v, 0)
        assertTrue(picked.isEmpty())
    }
}
