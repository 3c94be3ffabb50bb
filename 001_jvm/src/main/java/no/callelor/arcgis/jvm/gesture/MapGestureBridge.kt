package no.callelor.arcgis.jvm.gesture

import com.esri.arcgisruntime.mapping.view.MapView
import javafx.application.Platform
import javafx.geometry.Point2D
import javafx.scene.input.MouseEvent
import no.callelor.common.AppLog
import no.callelor.common.GestureSupport
import no.callelor.common.NativeViewPolicy

/**
 * Queues native gesture frames and applies them to the current [MapView] on the JavaFX thread.
 */
class MapGestureBridge(
    /** Resolves the current map view; queued frames are dropped while it is null. */
    private val mapViewSupplier: () -> MapView?,
) : GestureListener {

    private val lock = Any()
    private val pointerState = GestureState()
    private val frameQueue = GestureTracker()
    private val touchState = GestureBuffer()

    private var synthesizedFlag = false

    private var scheduled = false

    private val frameHandler = FrameSink(
        object : MapViewAccess {
            override fun mapView(): MapView? = mapView

            override fun sceneToScreen(view: MapView, sceneX: Double, sceneY: Double): Point2D =
                this@MapGestureBridge.sceneToScreen(view, sceneX, sceneY)

            override fun isScrolling(): Boolean = scrolling
        },
        NativeViewPolicy::shouldDisableNoneNativeView,
        { GestureSupport.isWindowsHost() },
    )

    private var mapView: MapView? = null

    private var scrolling = false

    override fun onMagnify(
        input: GestureInput,
        x: Double,
        y: Double,
        amount: Double,
        isSynthesized: Boolean,
    ) {
        val schedule = synchronized(lock) {
            synthesizedFlag = isSynthesized
            pointerState.magnify(input, x, y, amount)?.let { frameQueue.add(it) }
            if (!scheduled && frameQueue.hasFrames()) {
                scheduled = true
                true
            } else {
                false
            }
        }
        if (schedule) {
            Platform.runLater { applyFrames() }
        }
    }

    override fun onRotate(
        input: GestureInput,
        x: Double,
        y: Double,
        amount: Double,
        isSynthesized: Boolean,
    ) {
        val schedule = synchronized(lock) {
            synthesizedFlag = isSynthesized
            pointerState.rotate(input, x, y, amount)?.let { frameQueue.add(it) }
            if (!scheduled && frameQueue.hasFrames()) {
                scheduled = true
                true
            } else {
                false
            }
        }
        if (schedule) {
            Platform.runLater { applyFrames() }
        }
    }

    override fun onScroll(
        input: GestureInput,
        dx: Double,
        dy: Double,
        ctrl: Boolean,
    ) {
        val schedule = synchronized(lock) {
            synthesizedFlag = false
            pointerState.scroll(input, dx, dy)?.let { frameQueue.add(it) }
            if (!scheduled && frameQueue.hasFrames()) {
                scheduled = true
                true
            } else {
                false
            }
        }
        if (schedule) {
            Platform.runLater { applyFrames() }
        }
    }

    fun flush() {
        val synthesized = synchronized(lock) { synthesizedFlag }
        val schedule = synchronized(lock) {
            synthesizedFlag = synthesized
            pointerState.flush()?.let { frameQueue.add(it) }
            if (!scheduled && frameQueue.hasFrames()) {
                scheduled = true
                true
            } else {
                false
            }
        }
        if (schedule) {
            Platform.runLater { applyFrames() }
        }
    }

    fun isBusy(): Boolean = synchronized(lock) { pointerState.isActive() }

    fun isActiveDrag(): Boolean =
        synchronized(lock) {
            synthesizedFlag && pointerState.isActive()
        }

    fun onMouseEvent(event: MouseEvent) {
        val consume =
            when (event.eventType) {
                MouseEvent.MOUSE_PRESSED -> touchState.onMousePressed()
                MouseEvent.MOUSE_DRAGGED -> touchState.onMouseDragged(event.isSynthesized)
                MouseEvent.MOUSE_CLICKED -> touchState.onMouseClicked()
                else -> false
            }
        if (consume) {
            event.consume()
        }
    }

    private fun applyFrames() {
        val (frames, synth) =
            synchronized(lock) {
                scheduled = false
                Pair(frameQueue.drain(), synthesizedFlag)
            }
        val view = mapViewSupplier() ?: return
        mapView = view
        scrolling = synth
        frames.forEach { frame ->
            try {
                if (frame.begins()) {
                    touchState.gestureStarted(scrolling)
                }
                frameHandler.dispatch(frame)
                if (frame.ends()) {
                    touchState.gestureEnded()
                }
            } catch (e: Throwable) {
                AppLog.error("MapGestureBridge", "Failed to apply gesture frame $frame", e)
            }
        }
    }

    private fun sceneToScreen(view: MapView, sceneX: Double, sceneY: Double): Point2D {
        val local = view.sceneToLocal(sceneX, sceneY) ?: return Point2D(sceneX, sceneY)
        return view.localToScreen(local) ?: Point2D(sceneX, sceneY)
    }
}
