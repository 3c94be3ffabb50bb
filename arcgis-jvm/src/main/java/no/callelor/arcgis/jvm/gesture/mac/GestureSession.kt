package no.callelor.arcgis.jvm.gesture.mac

import java.util.WeakHashMap
import javax.swing.JComponent
import no.callelor.arcgis.jvm.gesture.GestureListener
import no.callelor.arcgis.jvm.gesture.GesturePhase
import no.callelor.common.FeatureGate

/**
 * Turns raw trackpad magnify/rotate deltas into [GestureListener] zoom and rotate callbacks.
 *
 * Each delta extends the current gesture rather than restarting it; [onGestureEnded] ends it,
 * called on `gestureEnded` and by the idle timer after 250 ms without new deltas.
 */
class GestureSession(
    private val listener: GestureListener,
    idleTimerFactory: (() -> Unit) -> IdleTimer = MacGestureSource::swingIdleTimer,
    private val pointerSupplier: () -> Pair<Double, Double>?,
) {
    /**
     * Zoom and rotation begin and end independently, so one gesture can carry both.
     */
    private var scaleBegun = false
    private var scale = 1.0
    private var rotationBegun = false
    private var rotation = 0.0
    private val idleTimer = idleTimerFactory(::onGestureEnded)

    /** A native pinch delta; magnifies about the pointer. */
    fun magnifyBy(delta: Double) {
        if (!FeatureGate.isNativeAllowed()) return
        // A delta that arrives while the pointer is off the map is dropped, and no Begin is sent.
        val (px, py) = pointerSupplier() ?: return
        if (!scaleBegun) {
            scaleBegun = true
            scale = 1.0
            listener.onZoom(GesturePhase.Begin, scale, px, py, false)
        }
        // Each factor is clamped to at least 0.1, so scale stays positive. For example, deltas 0.2
        // then -0.5 give 1.2 then 0.6, and -1.5 multiplies by 0.1.
        scale *= (1.0 + delta).coerceAtLeast(0.1)
        listener.onZoom(GesturePhase.Update, scale, px, py, false)
        idleTimer.restart()
    }

    /** A native rotation delta, accumulated negated and reported about the pointer. */
    fun rotateBy(delta: Double) {
        if (!FeatureGate.isNativeAllowed()) return
        val (px, py) = pointerSupplier() ?: return
        if (!rotationBegun) {
            rotationBegun = true
            rotation = 0.0
            listener.onRotate(GesturePhase.Begin, rotation, px, py, false)
        }
        rotation -= delta
        listener.onRotate(GesturePhase.Update, rotation, px, py, false)
        idleTimer.restart()
    }

    /** Ends any in-progress pinch/rotate gesture. No-op if none is active. */
    internal fun onGestureEnded() {
        idleTimer.stop()
        if (!scaleBegun && !rotationBegun) return
        // End is still sent after the pointer leaves the map, at (0, 0).
        val (px, py) = pointerSupplier() ?: (0.0 to 0.0)
        if (scaleBegun) listener.onZoom(GesturePhase.End, scale, px, py, false)
        if (rotationBegun) listener.onRotate(GesturePhase.End, rotation, px, py, false)
        scaleBegun = false
        rotationBegun = false
    }

    /** Resets transient gesture state. */
    fun reset() {
        idleTimer.stop()
        scaleBegun = false
        rotationBegun = false
        scale = 1.0
        rotation = 0.0
    }

    companion object {
        /**
         * Weak keys let a collected component drop its session.
         */
        internal val sessions: WeakHashMap<JComponent, GestureSession> = WeakHashMap()
    }
}
