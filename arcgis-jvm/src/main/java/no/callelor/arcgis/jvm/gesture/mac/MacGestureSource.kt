/*
 * Installs, per Swing component, a GestureSession with its idle timer from swingIdleTimer and a
 * pointer supplier, and registers a reflective listener that routes magnify, rotate and
 * gestureEnded calls to that session. Sessions are kept in a WeakHashMap keyed by component.
 * detach resets the session but leaves it registered, so a later attach on the same component
 * returns early.
 */
package no.callelor.arcgis.jvm.gesture.mac

import java.awt.MouseInfo
import java.awt.Point
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import javax.swing.JComponent
import javax.swing.SwingUtilities
import javax.swing.Timer
import no.callelor.arcgis.jvm.gesture.GestureListener
import no.callelor.arcgis.jvm.gesture.MapGestureBridge
import no.callelor.common.Logger

/**
 * macOS-only capture of native trackpad magnify/rotate gestures, forwarded to the map's
 * [GestureListener].
 *
 * The `com.apple.eawt.event` listener interfaces are implemented at runtime through [Proxy]
 * and registered via reflection, so nothing here needs them at compile time.
 */
object MacGestureSource {
    /**
     * The session is registered before any reflection, so a failure can remove it; any Throwable,
     * including missing classes, only logs a warning.
     */
    fun attach(
        component: JComponent,
        bridge: MapGestureBridge,
    ) {
        if (GestureSession.sessions.containsKey(component)) return
        try {
            // The supplier holds the component weakly; a strong capture inside the session, which
            // the WeakHashMap holds as a value, would keep its own key reachable.
            val weakComponent = WeakReference(component)
            val session =
                GestureSession(
                    listener = bridge,
                    pointerSupplier = { pointerPosition(weakComponent) },
                )
            GestureSession.sessions[component] = session
            val utilityClass = Class.forName("com.apple.eawt.event.GestureUtilities")
            val listenerClass = Class.forName("com.apple.eawt.event.GestureListener")
            // Implements the three listener interfaces. toString, hashCode and equals get
            // identity-based answers, and any other method returns null.
            val gestureListener =
                Proxy.newProxyInstance(
                    GestureSession::class.java.classLoader,
                    arrayOf(
                        Class.forName("com.apple.eawt.event.MagnificationListener"),
                        Class.forName("com.apple.eawt.event.RotationListener"),
                        Class.forName("com.apple.eawt.event.GesturePhaseListener"),
                    ),
                ) { proxy, method, methodArgs ->
                    when (method.name) {
                        "magnify" -> {
                            // The magnification is passed through as a raw delta, so 0.1 scales
                            // the session's zoom by 1.1.
                            session.magnifyBy(methodArgs!![0].reflectDouble("getMagnification"))
                            null
                        }
                        "rotate" -> {
                            session.rotateBy(methodArgs!![0].reflectDouble("getRotation"))
                            null
                        }
                        "gestureEnded" -> {
                            session.onGestureEnded()
                            null
                        }
                        "toString" -> "MacGestureSource"
                        "hashCode" -> System.identityHashCode(proxy)
                        "equals" -> proxy === methodArgs?.firstOrNull()
                        else -> null
                    }
                }
            // Static method, invoked with a null receiver.
            utilityClass
                .getMethod("addGestureListenerTo", JComponent::class.java, listenerClass)
                .invoke(null, component, gestureListener)
            Logger.info("MacGestureSource", "Trackpad gestures enabled on the map")
        } catch (e: Throwable) {
            GestureSession.sessions.remove(component)
            Logger.warn("MacGestureSource", "Trackpad gestures unavailable (missing --add-exports?): $e")
        }
    }

    /** Teardown hook — resets any in-progress gesture state. */
    fun detach(component: JComponent) {
        GestureSession.sessions[component]?.reset()
    }

    /**
     * Calls the named no-arg getter and widens the result through Number; a null result throws at
     * the non-null assertion.
     */
    private fun Any.reflectDouble(name: String): Double = (javaClass.getMethod(name).invoke(this)!! as Number).toDouble()

    /**
     * Returns null if the component has been collected, no pointer info is available, or the
     * pointer is outside the component; the session then ignores the delta.
     */
    private fun pointerPosition(component: WeakReference<JComponent>): Pair<Double, Double>? {
        val jc = component.get() ?: return null
        val screen = MouseInfo.getPointerInfo()?.location ?: return null
        val inComponent = Point(screen).also { SwingUtilities.convertPointFromScreen(it, jc) }
        // Only anchor a gesture when the pointer is actually over the map.
        if (inComponent.x < 0 || inComponent.y < 0 || inComponent.x > jc.width || inComponent.y > jc.height) {
            return null
        }
        return inComponent.x.toDouble() to inComponent.y.toDouble()
    }

    fun swingIdleTimer(onFire: () -> Unit): IdleTimer {
        // A 250 ms one-shot timer; each restart from the session pushes the firing back to 250 ms
        // after the latest delta.
        val timer = Timer(250) { onFire() }
        timer.isRepeats = false
        return SwingIdleTimer(timer)
    }
}
