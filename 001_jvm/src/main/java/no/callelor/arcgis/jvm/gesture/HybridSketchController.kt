package no.callelor.arcgis.jvm.gesture

import com.esri.arcgisruntime.geometry.Multipart
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.LocationDisplay.AutoPanMode
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import javafx.animation.AnimationTimer
import javafx.geometry.Point2D
import javafx.scene.Node
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.input.ScrollEvent
import javafx.scene.paint.Color
import no.callelor.common.NativeViewPolicy
import no.callelor.common.model.map.edit.DragPoint
import no.callelor.common.model.map.edit.DragTracker
import no.callelor.common.model.map.edit.ScreenPoint
import no.callelor.common.model.map.edit.SketchHitTest

/**
 * Mouse drag editing of the current `sketchEditor` geometry.
 * The event filters consume the drag input and preview the edited geometry on an overlay.
 */
internal class HybridSketchController(
    private val mapView: MapView,
    root: Node,
    private val navigating: () -> Boolean,
) {
    private val buffer = DragTracker<Point>(6.0)
    private val overlay = GraphicsOverlay()
    private var activeGesture: String? = null
    private var sketchGeometry: Multipart? = null
    private var partIndex = -1
    private var suppressClick = false
    private var tolerance = 3.0
    private val panTimer = PanFrameTimer()

    init {
        root.addEventFilter(MouseEvent.ANY, ::handleMouse)
        root.addEventFilter(ScrollEvent.ANY) {
            if (suppressClick) {
                return@addEventFilter
            }
            reset()
            if (it.touchCount == 2 && it.eventType == ScrollEvent.SCROLL_STARTED) {
                mapView.requestFocus()
            }
        }

        mapView.mapProperty().addListener { _, _, _ ->
            reset()
        }
        mapView.addViewpointChangedListener {
            reset()
        }
        mapView.properties["callelor.hybridSketch"] = this
    }

    fun setTolerance(value: Double) {
        tolerance = value
    }

    fun setActiveGesture(value: String?) {
        if (activeGesture != value) {
            reset()
            partIndex = -1
            activeGesture = value
        }
        if (value != null && !mapView.graphicsOverlays.contains(overlay)) {
            mapView.graphicsOverlays.add(overlay)
        }
    }

    fun reset() {
        buffer.clear()
        sketchGeometry = null
        overlay.graphics.clear()
        panTimer.stop()
    }

    private fun handleMouse(event: MouseEvent) {
        if (event.eventType == MouseEvent.MOUSE_CLICKED &&
            event.button == MouseButton.PRIMARY &&
            suppressClick
        ) {
            event.consume()
            suppressClick = false
            return
        }
        if (event.isConsumed || navigating() || event.isSecondaryButtonDown || event.isMiddleButtonDown || event.isControlDown) {
            reset()
            return
        }

        if (event.eventType == MouseEvent.MOUSE_PRESSED) {
            buffer.reset()
            suppressClick = false
            val gesture = activeGesture ?: return
            if (event.button != MouseButton.PRIMARY || NativeViewPolicy.shouldDisableNoneNativeView()) {
                return
            }
            var target = event.target as? Node
            var inside = false
            while (target != null) {
                if (target === mapView) {
                    inside = true
                    break
                }
                target = target.parent
            }
            if (!inside) {
                return
            }
            val geometry = mapView.sketchEditor?.getGeometry() as? Multipart ?: return
            val screen = mapView.sceneToLocal(event.sceneX, event.sceneY)

            // A press that hits the sketch itself is left to the sketch editor.
            val hitVertex = SketchHitTest.find(
                parts = geometry.parts.map { part ->
                    part.points.map { point ->
                        val hit = mapView.locationToScreen(point)
                        ScreenPoint(hit.x, hit.y)
                    }
                },
                closed = geometry is Polygon,
                point = ScreenPoint(screen.x, screen.y),
            )
            if (hitVertex != null) {
                partIndex = hitVertex
                return
            }

            mapView.locationDisplay.setAutoPanMode(AutoPanMode.OFF)
            val mapPoint = toMapPoint(event) ?: return
            sketchGeometry = geometry
            buffer.start(gesture, mapPoint)
            panTimer.start()
            suppressClick = true
            mapView.requestFocus()
            event.consume()
            return
        }

        if (buffer.isTracking() && event.eventType == MouseEvent.MOUSE_DRAGGED) {
            val mapPoint = toMapPoint(event)
            if (mapPoint != null) {
                buffer.update(activeGesture, mapPoint)
            } else {
                reset()
            }
            if (buffer.hasMoved()) {
                val frame = buffer.path()
                val source = sketchGeometry
                if (source != null) {
                    val geometry = PartEditor.editPart(source, partIndex, frame, tolerance, closeFigure = false)
                    overlay.graphics.setAll(
                        Graphic(
                            geometry,
                            SimpleLineSymbol(
                                SimpleLineSymbol.Style.SOLID,
                                Color.DODGERBLUE,
                                2f,
                            ),
                        ),
                    )
                }
            }
            event.consume()
            return
        }

        if (buffer.isTracking() && event.eventType == MouseEvent.MOUSE_RELEASED) {
            val mapPoint = toMapPoint(event)
            val frame = mapPoint?.let { buffer.finish(activeGesture, it) }
            val source = sketchGeometry
            if (frame != null && source != null && source == mapView.sketchEditor.getGeometry()) {
                mapView.sketchEditor.replaceGeometry(PartEditor.editPart(source, partIndex, frame, tolerance, closeFigure = true))
            }
            reset()
            event.consume()
        }
    }

    private fun toMapPoint(event: MouseEvent): DragPoint<Point>? {
        val scene = mapView.sceneToLocal(event.sceneX, event.sceneY)
        val mapPoint = mapView.screenToLocation(Point2D(scene.x, scene.y)) ?: return null
        if (!mapPoint.x.isFinite() || !mapPoint.y.isFinite()) {
            return null
        }
        return DragPoint(scene.x, scene.y, mapPoint)
    }

    /** Cancels the drag once navigation starts or the native view is disabled. */
    private inner class PanFrameTimer : AnimationTimer() {
        override fun handle(now: Long) {
            if (navigating() || NativeViewPolicy.shouldDisableNoneNativeView()) {
                reset()
            }
        }
    }
}
