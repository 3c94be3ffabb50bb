/*
 * Lets the user redraw part of the sketch editor's multipart geometry by dragging a freehand
 * stroke with the primary mouse button. Root-level event filters pass mouse events to
 * onMouseEvent. A press on the map either selects the part under the cursor or starts a stroke in
 * the StrokeTracker. Each drag rebuilds a preview through buildHybridGeometry into a private
 * overlay, and the release builds a smoothed result that replaces the editor geometry. Scroll
 * events, map or viewpoint changes, navigation and the per-frame SketchFrameTimer all call
 * resetState, which discards the stroke and preview.
 */
package no.callelor.arcgis.jvm.gesture

import com.esri.arcgisruntime.geometry.Multipart
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import javafx.geometry.Point2D
import javafx.scene.Node
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.input.ScrollEvent
import javafx.scene.paint.Color
import no.callelor.common.OverlayState
import no.callelor.common.model.map.sketch.PartHitTest
import no.callelor.common.model.map.sketch.ScreenPoint
import no.callelor.common.model.map.sketch.StrokeSample
import no.callelor.common.model.map.sketch.StrokeTracker

/**
 * Coordinates hybrid-sketch overlays.
 *
 * Routes mouse input on the map into a freehand stroke, previews it in an overlay
 * via [HybridSketchBuilder], and commits the result to the sketch editor on
 * mouse-release.
 */
class HybridSketchController(
    private val view: MapView,
    root: Node,
    internal val navigating: () -> Boolean,
) {
    private val pointTracker = StrokeTracker<Point>(6.0)
    private val sketchOverlay = GraphicsOverlay()
    private var sketchLayerName: String? = null
    /**
     * Editor geometry captured at press; the release commits only if the editor still holds this
     * same geometry.
     */
    private var sketchGeometry: Multipart? = null
    /**
     * Part picked by the last press that hit a part, starting at -1; resetState keeps it, and only
     * a sketch layer change clears it.
     */
    private var activePartIndex: Int = -1
    /**
     * Set when a press starts a stroke, so that the primary click JavaFX delivers after the
     * release is swallowed.
     */
    private var suppressClickFollowup = false
    private var queryTolerance = 3.0
    private val frameTimer = SketchFrameTimer(this)

    init {
        // Filters on root run before handlers of nodes below it, so a consumed press or drag never
        // reaches the map view's own handling.
        root.addEventFilter(MouseEvent.ANY, MouseEventHandler(this))
        root.addEventFilter(ScrollEvent.ANY, ScrollEventHandler(this))
        view.mapProperty().addListener { _, _, _ -> resetState() }
        // Any viewpoint change, including one during a drag, drops the stroke.
        view.addViewpointChangedListener { resetState() }
        view.properties["callelor.hybridSketch"] = this
    }

    fun setQueryTolerance(tolerance: Double) {
        queryTolerance = tolerance
    }

    fun beginSketch(sketchLayer: String?) {
        // Switching layers drops any stroke and the part selection; calling again with the same
        // layer only ensures the overlay is attached.
        if (sketchLayerName != sketchLayer) {
            resetState()
            activePartIndex = -1
            sketchLayerName = sketchLayer
        }
        if (sketchLayer != null && sketchOverlay !in view.graphicsOverlays) {
            view.graphicsOverlays.add(sketchOverlay)
        }
    }

    fun resetState() {
        pointTracker.clear()
        sketchGeometry = null
        sketchOverlay.graphics.clear()
        frameTimer.stop()
    }

    private fun geoPoint(event: MouseEvent): StrokeSample<Point>? {
        val local = view.sceneToLocal(event.sceneX, event.sceneY)
        val location = view.screenToLocation(Point2D(local.x, local.y)) ?: return null
        // Non-finite map coordinates are treated like a point off the map.
        if (!location.x.isFinite() || !location.y.isFinite()) return null
        return StrokeSample(local.x, local.y, location)
    }

    internal fun onMouseEvent(event: MouseEvent) {
        // Runs before the guard below, so the follow-up click is swallowed and the flag cleared
        // whatever the navigation or modifier state.
        if (
            event.eventType == MouseEvent.MOUSE_CLICKED &&
            event.button == MouseButton.PRIMARY &&
            suppressClickFollowup
        ) {
            event.consume()
            suppressClickFollowup = false
            return
        }
        // Applies to every mouse event type, including plain moves, so holding Control or another
        // button at any moment drops a stroke in progress.
        if (
            event.isConsumed ||
            navigating() ||
            event.isSecondaryButtonDown ||
            event.isMiddleButtonDown ||
            event.isControlDown
        ) {
            resetState()
            return
        }
        when (event.eventType) {
            MouseEvent.MOUSE_PRESSED -> {
                pointTracker.cancel()
                suppressClickFollowup = false
                val layer = sketchLayerName ?: return
                if (event.button != MouseButton.PRIMARY) return
                if (OverlayState.isShowing()) return
                // Walks the target's parent chain so that presses on nodes outside the map view
                // are ignored.
                val hitInMap = generateSequence(event.target as? Node) { it.parent }.any { it === view }
                if (!hitInMap) return
                val geometry = view.sketchEditor?.geometry as? Multipart ?: return
                val local = view.sceneToLocal(event.sceneX, event.sceneY)
                val screenParts = geometry.parts.map { part ->
                    part.points.map { p -> view.locationToScreen(p).let { ScreenPoint(it.x, it.y) } }
                }
                // Part points are projected to screen pixels so the hit test works in the same
                // space as the cursor.
                val partIndex = PartHitTest.findPartIndex(
                    screenParts,
                    geometry is Polygon,
                    ScreenPoint(local.x, local.y),
                )
                // A press on an existing part only selects it and is not consumed; the next press
                // away from the parts draws against this selection.
                if (partIndex != null) {
                    activePartIndex = partIndex
                    return
                }
                // Turning auto-pan off keeps the location display from moving the viewpoint
                // mid-stroke, which would fire the viewpoint listener and reset the stroke.
                view.locationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.OFF)
                val input = geoPoint(event) ?: return
                sketchGeometry = geometry
                pointTracker.begin(layer, input)
                frameTimer.start()
                suppressClickFollowup = true
                view.requestFocus()
                event.consume()
            }
            MouseEvent.MOUSE_DRAGGED -> {
                if (!pointTracker.isTracking()) return
                val input = geoPoint(event)
                if (input != null) {
                    pointTracker.add(sketchLayerName, input)
                } else {
                    // A drag off the map ends the stroke.
                    resetState()
                }
                if (pointTracker.hasPoints()) {
                    val points = pointTracker.points()
                    sketchGeometry?.let { base ->
                        val preview = buildHybridGeometry(
                            base,
                            activePartIndex,
                            points,
                            queryTolerance,
                            smooth = false,
                        )
                        // setAll keeps a single preview graphic, replaced on every drag.
                        sketchOverlay.graphics.setAll(
                            Graphic(
                                preview,
                                SimpleLineSymbol(
                                    SimpleLineSymbol.Style.SOLID,
                                    Color.DODGERBLUE,
                                    2.0f,
                                ),
                            ),
                        )
                    }
                }
                event.consume()
            }
            MouseEvent.MOUSE_RELEASED -> {
                if (pointTracker.isTracking()) {
                    val input = geoPoint(event)
                    val finalPoints = if (input != null) {
                        pointTracker.finish(sketchLayerName, input)
                    } else {
                        null
                    }
                    val base = sketchGeometry
                    // The stroke is dropped if the release lands off the map or the editor
                    // geometry changed since the press.
                    if (
                        finalPoints != null &&
                        base != null &&
                        base == view.sketchEditor.geometry
                    ) {
                        val finalGeometry = buildHybridGeometry(
                            base,
                            activePartIndex,
                            finalPoints,
                            queryTolerance,
                            smooth = true,
                        )
                        view.sketchEditor.replaceGeometry(finalGeometry)
                    }
                    // Runs on every tracked release, committed or not, so the preview overlay is
                    // always cleared.
                    resetState()
                    event.consume()
                }
            }
        }
    }
}
