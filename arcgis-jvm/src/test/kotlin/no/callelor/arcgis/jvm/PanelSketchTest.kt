/*
 * Drives a real map panel on the JavaFX thread and checks what it sketches and reports. Each test
 * opens the panel in an edit, measure or select context through onTap. It then feeds clicks,
 * presses, drags and key strokes at pixel offsets from the view centre. Every reported MapEvent is
 * collected in got, and the newest one is read back through last(). sketch must run open and
 * centre before tap. tap waits until the sketch editor is in the expected mode, so clicks land in
 * a live sketch.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.mapping.view.SketchCreationMode
import java.util.concurrent.CopyOnWriteArrayList
import javafx.scene.input.KeyCode
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import no.callelor.arcgis.jvm.FxTestSupport.awaitFx
import no.callelor.arcgis.jvm.FxTestSupport.onFx
import no.callelor.arcgis.jvm.PanelHost.X0
import no.callelor.arcgis.jvm.PanelHost.Y0
import no.callelor.arcgis.jvm.PanelHost.centre
import no.callelor.arcgis.jvm.PanelHost.click
import no.callelor.arcgis.jvm.PanelHost.drag
import no.callelor.arcgis.jvm.PanelHost.key
import no.callelor.arcgis.jvm.PanelHost.mouse
import no.callelor.arcgis.jvm.PanelHost.open
import no.callelor.arcgis.jvm.PanelHost.panel
import no.callelor.arcgis.jvm.PanelHost.press
import no.callelor.arcgis.jvm.PanelHost.px
import no.callelor.arcgis.jvm.PanelHost.view
import no.callelor.common.model.map.EditContext
import no.callelor.common.model.map.EditFeature
import no.callelor.common.model.map.EditGeometryType
import no.callelor.common.model.map.GlobalSource
import no.callelor.common.model.map.MapContext
import no.callelor.common.model.map.MapContextUpdated
import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.MeasureContext
import no.callelor.common.model.map.MeasureType
import no.callelor.common.model.map.SelectContext
import no.callelor.common.model.map.SelectionType
import no.callelor.common.model.map.SketchedEditGeometry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PanelSketchTest {
    /**
     * A copy-on-write list, so one thread can append reported events while another reads them
     * without locking.
     */
    private val got = CopyOnWriteArrayList<MapEvent>()
    /**
     * A polyline edit context in session s1, reused by the first test with a new session and a
     * preset geometry.
     */
    private val line = EditContext("f1", EditFeature("roads", EditGeometryType.PolyLine, GlobalSource("g")), "s1", true)

    /** Opens a centred map in [context] through onTap, as the host does. */
    private fun sketch(context: MapContext, mode: SketchCreationMode) {
        open(context)
        centre()
        tap(context, mode)
    }

    private fun tap(context: MapContext, mode: SketchCreationMode) {
        // Every event the panel reports through the callback is appended to got, which last() then
        // reads.
        panel.onTap(context, 3.0) { got.add(it) }
        // Blocks until the editor has switched to the expected creation mode, so later input is
        // not sent before the sketch starts.
        awaitFx { view.sketchEditor.sketchCreationMode == mode }
    }

    /**
     * Throws ClassCastException if the newest event is not a MapContextUpdated.
     */
    private fun last() = (got.last() as MapContextUpdated).context

    private fun points() = onFx { (view.sketchEditor.geometry as Polyline).parts.single().points.map { Math.round(it.x - X0) to Math.round(it.y - Y0) } }

    @Test
    fun `clicks sketch a feature and each change is reported`() {
        sketch(line, SketchCreationMode.POLYLINE)
        click(-50.0, 0.0)
        // With a single vertex the line cannot yet be finished.
        assertEquals(false, ((last() as EditContext).geometry)!!.canFinish)
        click(50.0, 0.0)
        val two = (last() as EditContext).geometry!!
        // The whole object is compared, so every flag of the two-vertex sketch is checked at once,
        // not just its JSON.
        assertEquals(SketchedEditGeometry(two.json, true, false, true, true, true), two)
        assertEquals(listOf(-50L to 0L, 50L to 0L), points())
        press(50.0, 0.0)
        key(KeyCode.Z, ctrl = true)
        (last() as EditContext).geometry!!.let { assertTrue(it.canUndo && it.canRedo && !it.canFinish) }
        // Tapping again with a new session and the earlier geometry loads that geometry back into
        // the editor, and the panel reports it unchanged.
        tap(line.copy(editSession = "s2", geometry = two), SketchCreationMode.POLYLINE)
        assertEquals(two.json, onFx { view.sketchEditor.geometry.toJson() })
        assertEquals(two.json, (last() as EditContext).geometry!!.json)
    }

    @Test
    fun `measuring reports the length of a line and the area of a polygon`() {
        sketch(MeasureContext(MeasureType.PolyLine), SketchCreationMode.POLYLINE)
        click(0.0, 0.0)
        click(30.0, -40.0)
        // The two clicks are 30 px apart across and 40 px down, so the reported length is 50.
        assertEquals(50.0, (last() as MeasureContext).result!!.value, 1e-6)
        tap(MeasureContext(MeasureType.Polygon), SketchCreationMode.POLYGON)
        // A right triangle with legs of 100 and 50, so the reported area is 100 × 50 / 2 = 2500.
        listOf(0.0 to 0.0, 100.0 to 0.0, 100.0 to -50.0).forEach { click(it.first, it.second) }
        val area = (last() as MeasureContext).result!!
        assertEquals(2500.0, area.value, 1e-6)
        assertEquals(area.json, onFx { view.sketchEditor.geometry.toJson() })
    }

    @Test
    fun `a selection polygon reports its area and when it can finish`() {
        sketch(SelectContext(SelectionType.Polygon, "all", "add"), SketchCreationMode.POLYGON)
        click(0.0, 0.0)
        click(40.0, 0.0)
        // A polygon with only two vertices cannot be finished.
        assertFalse((last() as SelectContext).result!!.canFinish)
        click(40.0, -40.0)
        val r = (last() as SelectContext).result!!
        assertTrue(r.canFinish && r.hasGeometry)
        // A right triangle with legs of 40 and 40 has an area of 40 × 40 / 2 = 800.
        assertEquals(800.0, r.area, 1e-6)
    }

    /**
     * Collects the polyline graphics from every overlay, which is where the freehand preview is
     * drawn.
     */
    private fun lines() = view.graphicsOverlays.flatMap { it.graphics }.map { it.geometry }.filterIsInstance<Polyline>()

    @Test
    fun `a freehand stroke is previewed, smoothed and appended to the sketch`() {
        sketch(line, SketchCreationMode.POLYLINE)
        click(-100.0, 0.0)
        // Four screen points 50 px below the centre, at x offsets of 0, 30, 60 and 90.
        val p = listOf(0.0, 30.0, 60.0, 90.0).map { px(it, 50.0) }
        mouse(MouseEvent.MOUSE_PRESSED, p[0].x, p[0].y)
        p.drop(1).forEach { mouse(MouseEvent.MOUSE_DRAGGED, it.x, it.y) }
        // While dragging, there is exactly one preview line, and it holds five points.
        assertEquals(listOf(5), onFx { lines().map { it.parts.single().pointCount } })
        mouse(MouseEvent.MOUSE_RELEASED, p[3].x, p[3].y)
        mouse(MouseEvent.MOUSE_CLICKED, p[3].x, p[3].y, still = false)
        // After release, the collinear samples at 30 and 60 are gone and the stroke follows the
        // vertex at -100. The 50 px screen offset becomes -50 in map y.
        assertEquals(listOf(-100L to 0L, 0L to -50L, 90L to -50L), points())
        assertEquals(onFx { view.sketchEditor.geometry.toJson() }, (last() as EditContext).geometry!!.json)
        // Releasing removes the preview line.
        assertTrue(onFx { lines().isEmpty() })
        val reached = CopyOnWriteArrayList<MouseEvent>()
        onFx { view.addEventHandler(MouseEvent.MOUSE_PRESSED) { reached.add(it) } }
        press(-100.0, 0.0)
        // A press on an existing vertex still reaches handlers added to the view, and it adds no
        // vertex, as the next line checks.
        assertEquals(1, reached.size)
        assertEquals(3, points().size)
        // A click that moves less than the tracker's 6 px step adds one vertex.
        drag(MouseButton.PRIMARY, false, 0.0 to 100.0, 3.0 to 100.0)
        // The short drag ends at 0, 100 on screen and becomes the single vertex 0, -100.
        assertEquals(listOf(-100L to 0L, 0L to -50L, 90L to -50L, 0L to -100L), points())
    }
}
