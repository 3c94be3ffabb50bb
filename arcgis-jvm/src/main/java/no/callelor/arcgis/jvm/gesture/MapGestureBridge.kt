/*
 * Collects zoom, rotate and pan callbacks from any thread, turns them into frames through a
 * recognizer, and replays them on the JavaFX thread against the current MapView. Callbacks add
 * frames under a shared lock and post at most one pending applyPendingFrames run. That run drains
 * the queue, refreshes mapView and lastDragging, and hands each frame to the dispatcher. Frame
 * start and finish also drive the latch that handleMouseEvent checks.
 */
package no.callelor.arcgis.jvm.gesture

import com.esri.arcgisruntime.mapping.view.MapView
import javafx.application.Platform
import javafx.geometry.Point2D
import javafx.scene.input.MouseEvent
import no.callelor.common.FeatureGate
import no.callelor.common.Logger
import no.callelor.common.OverlayState

/**
 * Bridges gesture callbacks to the ArcGIS MapView on the FX thread.
 * Mouse events that the gesture tracker claims are consumed.
 */
class MapGestureBridge(
    private val mapViewProvider: () -> MapView?,
) : GestureListener {
    private val lock = Any()
    private val recognizer = GestureRecognizer()
    private val frameBuffer = GestureFrameQueue()
    /**
     * True while a posted applyPendingFrames run has not yet started, so many callbacks share one
     * FX task.
     */
    private var scheduled = false
    private var dragging = false

    // Tracks gesture start and stop to decide which mouse events to consume
    private val mouseTracker = GestureLatch()

    /**
     * Written only on the FX thread in applyPendingFrames and read by MapGestureDispatcher; it
     * stays null until frames are applied with a view present.
     */
    internal var mapView: MapView? = null
        private set
    internal var lastDragging = false
        private set

    private val frameApplier = GestureDispatcher(
        view = MapGestureDispatcher(this),
        isBlocked = OverlayState::isShowing,
        isRotationBlocked = { FeatureGate.isWindowsHost() },
    )

    override fun onZoom(
        phase: GesturePhase,
        x: Double,
        y: Double,
        zoomFactor: Double,
        dragging: Boolean,
    ) {
        // The decision to schedule is made inside the lock, so two threads cannot both see
        // scheduled as false and post twice; the post itself runs outside the lock.
        val shouldSchedule = synchronized(lock) {
            this.dragging = dragging
            recognizer.zoom(phase, x, y, zoomFactor)
                ?.let(frameBuffer::add)
            (!scheduled && frameBuffer.size > 0)
                .also { if (it) scheduled = true }
        }
        if (!shouldSchedule) return
        Platform.runLater { applyPendingFrames() }
    }

    override fun onRotate(
        phase: GesturePhase,
        x: Double,
        y: Double,
        angle: Double,
        dragging: Boolean,
    ) {
        val shouldSchedule = synchronized(lock) {
            this.dragging = dragging
            recognizer.rotate(phase, x, y, angle)
                ?.let(frameBuffer::add)
            (!scheduled && frameBuffer.size > 0)
                .also { if (it) scheduled = true }
        }
        if (!shouldSchedule) return
        Platform.runLater { applyPendingFrames() }
    }

    override fun onPan(
        phase: GesturePhase,
        dx: Double,
        dy: Double,
        dragging: Boolean,
    ) {
        val shouldSchedule = synchronized(lock) {
            this.dragging = false
            recognizer.pan(phase, dx, dy)
                ?.let(frameBuffer::add)
            (!scheduled && frameBuffer.size > 0)
                .also { if (it) scheduled = true }
        }
        if (!shouldSchedule) return
        Platform.runLater { applyPendingFrames() }
    }

    /** Finishes the current gesture and schedules any resulting frame. */
    fun flushFrames() {
        val shouldSchedule = synchronized(lock) {
            recognizer.finish()?.let(frameBuffer::add)
            (!scheduled && frameBuffer.size > 0)
                .also { if (it) scheduled = true }
        }
        if (!shouldSchedule) return
        Platform.runLater { applyPendingFrames() }
    }

    fun isGestureActive(): Boolean = synchronized(lock) { recognizer.isActive }

    val isPanActive: Boolean get() = synchronized(lock) { dragging && recognizer.isActive }

    /**
     * Consumes pressed, dragged and clicked mouse events that the gesture
     * tracker claims.
     */
    fun handleMouseEvent(event: MouseEvent) {
        // Pressed events poll the latch, drags depend on whether the event is synthesized, and
        // clicks on whether the latch is engaged; all other types pass through.
        val shouldConsume = when (event.eventType) {
            MouseEvent.MOUSE_PRESSED -> {
                mouseTracker.pollActive()
            }
            MouseEvent.MOUSE_DRAGGED -> {
                mouseTracker.canContinue(event.isSynthesized)
            }
            MouseEvent.MOUSE_CLICKED -> mouseTracker.isEngaged()
            else -> false
        }
        if (shouldConsume) {
            event.consume()
        }
    }

    private fun applyPendingFrames() {
        val (frames, didDrag) = synchronized(lock) {
            // Cleared before draining, so any frame added after this point posts a fresh run
            // instead of waiting in the queue.
            scheduled = false
            Pair(frameBuffer.drain(), dragging)
        }
        // When the provider yields no view, the frames just drained are dropped.
        val view = mapViewProvider() ?: return
        mapView = view
        lastDragging = didDrag
        frames.forEach { frame ->
            try {
                if (frame.gestureStarted) {
                    // The latch starts before a start frame is dispatched and stops after a finish
                    // frame, so it spans that frame's whole dispatch.
                    mouseTracker.start(lastDragging)
                }
                frameApplier.onFrame(frame)
                if (frame.gestureFinished) {
                    mouseTracker.stop()
                }
            } catch (t: Throwable) {
                // Each frame has its own try block, so a failing frame is logged and the rest of
                // the batch still runs.
                Logger.error("MapGestureBridge", "Failed to apply gesture frame $frame", t)
            }
        }
    }

    internal fun toScreenPoint(view: MapView, x: Double, y: Double): Point2D {
        // Goes from scene to screen coordinates through the view's local space, and returns the
        // input unchanged if either step gives null.
        val local = view.sceneToLocal(x, y) ?: return Point2D(x, y)
        return view.localToScreen(local) ?: Point2D(x, y)
    }
}
