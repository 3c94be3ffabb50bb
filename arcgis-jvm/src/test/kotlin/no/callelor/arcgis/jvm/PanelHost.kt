package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.symbology.Symbol
import java.util.concurrent.CopyOnWriteArrayList
import javafx.event.Event
import javafx.scene.Node
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.paint.Color
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import no.callelor.arcgis.jvm.FxTestSupport.awaitFx
import no.callelor.arcgis.jvm.FxTestSupport.onFx
import no.callelor.common.model.map.ArcGISEvents
import no.callelor.common.model.map.BaseMap
import no.callelor.common.model.map.IdentifyContext
import no.callelor.common.model.map.MapConfig
import no.callelor.common.model.map.MapContext
import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.MapLoaded
import no.callelor.common.model.map.ZoomToPoint

/** The host side for the panel tests: the one shared panel, shown in a JFrame, and what it reports. */
object PanelHost {
    /** A map scale at which one screen pixel is one metre. */
    const val ONE_M = 96 / 0.0254
    /**
     * X0 and Y0 are in the spatial reference centre() passes (25833).
     */
    const val X0 = 262_000.0
    const val Y0 = 6_649_500.0
    /**
     * Counts opens so each default basemap URL, and therefore each map, is new.
     */
    private var maps = 0
    private var frame: JFrame? = null
    private var scope: CoroutineScope? = null
    lateinit var panel: ArcGISMapPanel
    var events: MutableList<MapEvent> = CopyOnWriteArrayList()
    var flow = MutableSharedFlow<ArcGISEvents>(extraBufferCapacity = 8)
    val view get() = panel.mapView

    /** Composes a screen as the host does; a new basemap URL (the default) gives a new map. */
    fun open(context: MapContext = IdentifyContext, data: Any? = null, url: String = "https://tiles.example/${++maps}"): JComponent {
        FxTestSupport // starts the JavaFX toolkit
        // Stops coroutines of the panel from the previous open.
        scope?.cancel()
        val s = CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope = it }
        // Fresh event lists and flows on each open, so a test sees only its own panel's traffic.
        val got = CopyOnWriteArrayList<MapEvent>().also { events = it }
        val f = MutableSharedFlow<ArcGISEvents>(extraBufferCapacity = 8).also { flow = it }
        var c: JComponent? = null
        SwingUtilities.invokeAndWait {
            c = ArcGISPanelProvider.provideJFXPanelMap2(s, MapConfig(BaseMap(url, null), context), f, { got.add(it) }, false, data) {}
            // The frame is created once, on the first open.
            if (frame == null) frame = JFrame("panel tests").apply { contentPane.add(c); setSize(800, 600); isVisible = true }
        }
        panel = c as ArcGISMapPanel
        // Waits for the load event and for the panel to subscribe, since a shared flow without
        // subscribers drops what is emitted.
        awaitFx(10_000) { MapLoaded(true) in got && f.subscriptionCount.value > 0 }
        return c!!
    }

    /** Centres the map through setMode, at one metre a pixel unless told otherwise. */
    fun centre(x: Double = X0, y: Double = Y0, scale: Double = ONE_M) {
        panel.setMode(ZoomToPoint(x, y, 25833, scale))
        // The view must match exactly, and the initial viewpoint timer must be gone before
        // returning.
        awaitFx { panel.initialViewPointLayoutTimer == null && centrePoint()?.let { it.x == x && it.y == y && view.mapScale == scale } == true }
    }

    fun centrePoint(): Point? = view.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE)?.targetGeometry as Point?

    /** Screen point [dx], [dy] px from the view's centre. */
    fun px(dx: Double, dy: Double) = onFx { javafx.geometry.Point2D(view.width / 2 + dx, view.height / 2 + dy) }

    fun mouse(type: javafx.event.EventType<MouseEvent>, x: Double, y: Double, button: MouseButton = MouseButton.PRIMARY,
              ctrl: Boolean = false, down: Boolean = type != MouseEvent.MOUSE_RELEASED && type != MouseEvent.MOUSE_CLICKED,
              still: Boolean = true, target: Node = view) = onFx {
        // Only the held button is flagged as down. still is passed as "still since press".
        Event.fireEvent(target, MouseEvent(type, x, y, x, y, button, 1, false, ctrl, false, false,
            down && button == MouseButton.PRIMARY, down && button == MouseButton.MIDDLE, down && button == MouseButton.SECONDARY,
            false, false, still, null))
    }

    fun click(dx: Double, dy: Double) = px(dx, dy).let { mouse(MouseEvent.MOUSE_CLICKED, it.x, it.y) }

    /** Press, drag through [path] and release, all with [button] (and ctrl when asked). */
    fun drag(button: MouseButton, ctrl: Boolean, vararg path: Pair<Double, Double>) {
        val p = path.map { px(it.first, it.second) }
        mouse(MouseEvent.MOUSE_PRESSED, p[0].x, p[0].y, button, ctrl)
        p.drop(1).forEach { mouse(MouseEvent.MOUSE_DRAGGED, it.x, it.y, button, ctrl) }
        mouse(MouseEvent.MOUSE_RELEASED, p.last().x, p.last().y, button, ctrl)
        // After a multi-point drag the click is marked as not still.
        mouse(MouseEvent.MOUSE_CLICKED, p.last().x, p.last().y, button, ctrl, still = p.size == 1)
    }

    /** Press and release at [dx], [dy] px from the centre, with no click. */
    fun press(dx: Double, dy: Double) = px(dx, dy).let {
        mouse(MouseEvent.MOUSE_PRESSED, it.x, it.y)
        mouse(MouseEvent.MOUSE_RELEASED, it.x, it.y)
    }

    /** A key pressed as the scene delivers it: to its focus owner, if any. */
    fun key(code: KeyCode, ctrl: Boolean = false) =
        onFx { Event.fireEvent(view.scene.focusOwner ?: view.scene, KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, ctrl, false, false)) }

    /** The colour [symbol] paints at its middle. */
    fun colorOf(symbol: Symbol): Color =
        onFx { symbol.createSwatchAsync(41, 41, 96f, Color.TRANSPARENT).get().pixelReader.getColor(20, 20) }

    fun assertColor(expected: Color, actual: Color) {
        // Each channel, opacity included, must be within 0.01.
        val d = listOf(expected.red - actual.red, expected.green - actual.green, expected.blue - actual.blue, expected.opacity - actual.opacity)
        org.junit.jupiter.api.Assertions.assertTrue(d.all { kotlin.math.abs(it) < 0.01 }, "expected $expected, was $actual")
    }
}
