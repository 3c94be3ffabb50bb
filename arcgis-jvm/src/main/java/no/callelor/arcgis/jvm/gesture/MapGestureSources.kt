package no.callelor.arcgis.jvm.gesture

import javax.swing.JComponent
import javax.swing.SwingUtilities
import no.callelor.arcgis.jvm.gesture.mac.MacGestureSource
import no.callelor.arcgis.jvm.gesture.mac.WheelGesture
import no.callelor.arcgis.jvm.gesture.windows.WindowsTouchSource
import no.callelor.common.FeatureGate
import no.callelor.common.Logger

/**
 * Gesture source routing for ArcGIS map views in the JVM app.
 *
 * Platform routing:
 * - macOS: [MacGestureSource] and [WheelGesture]
 * - Windows: [WindowsTouchSource]
 * - Other platforms get no native gesture source.
 */
object MapGestureSources {
    /**
     * A missing os.name becomes empty, leaving both platform flags false; lowercasing makes the
     * match case-insensitive.
     */
    private val osName =
        System.getProperty("os.name")
            .orEmpty()
            .lowercase()
    private val isMacOs = osName.startsWith("mac")
    private val isWindows = osName.contains("windows")

    /**
     * Creates a native macOS trackpad gesture source bound to [bridge] when on
     * macOS and native gestures are allowed.
     *
     * @return A [WheelGesture] in that case, or null otherwise.
     */
    @JvmStatic
    fun createGestureSource(bridge: MapGestureBridge): WheelGesture? {
        return if (isMacOs && FeatureGate.isNativeAllowed()) {
            WheelGesture(bridge)
        } else {
            null
        }
    }

    /**
     * Binds the platform's gesture source to [component] on the Swing event thread.
     *
     * Errors during setup are logged and otherwise ignored.
     */
    @JvmStatic
    fun installGestures(
        component: JComponent,
        bridge: MapGestureBridge,
    ) {
        // When native gestures are disallowed, nothing is scheduled or bound.
        if (!FeatureGate.isNativeAllowed()) {
            return
        }
        SwingUtilities.invokeLater {
            bindGestures(component, bridge)
        }
    }

    /**
     * Detaches any existing native source from the component. This runs without the FeatureGate
     * check and does nothing on other platforms.
     */
    @JvmStatic
    fun prepareComponent(component: JComponent) {
        when {
            isMacOs -> MacGestureSource.detach(component)
            isWindows -> WindowsTouchSource.unregister(component)
        }
    }

    private fun bindGestures(
        component: JComponent,
        bridge: MapGestureBridge,
    ) {
        // Catching Throwable means Errors raised while binding are logged rather than escaping the
        // event thread.
        try {
            when {
                isMacOs -> {
                    MacGestureSource.attach(component, bridge)
                }
                isWindows -> {
                    WindowsTouchSource.register(component, bridge)
                }
            }
        } catch (t: Throwable) {
            Logger.error("MapGestureSources", "Map gestures unavailable", t)
        }
    }
}
