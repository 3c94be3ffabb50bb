package no.callelor.arcgis.jvm.gesture

import javax.swing.JComponent
import javax.swing.SwingUtilities
import no.callelor.arcgis.jvm.gesture.mac.MacGestureInstaller
import no.callelor.arcgis.jvm.gesture.mac.MacGestureSource
import no.callelor.arcgis.jvm.gesture.windows.WindowsGestureInstaller
import no.callelor.common.AppLog
import no.callelor.common.GestureSupport

/**
 * Installs and removes the native gesture sources of the map canvas on macOS and Windows.
 */
object MapGestureSources {
    private val osName = System.getProperty("os.name").orEmpty().lowercase()
    private val isMac = osName.startsWith("mac")
    private val isWindows = osName.contains("windows")

    fun createMacSource(bridge: MapGestureBridge): MacGestureSource? =
        if (isMac && GestureSupport.isNativeGesturesEnabled()) {
            MacGestureSource(bridge)
        } else {
            null
        }

    fun install(mapCanvas: JComponent, bridge: MapGestureBridge) {
        if (!GestureSupport.isNativeGesturesEnabled()) {
            return
        }
        SwingUtilities.invokeLater{
            try {
                when {
                    isMac ->
                        MacGestureInstaller.install(mapCanvas, bridge)
                    isWindows ->
                        WindowsGestureInstaller.install(mapCanvas, bridge)
                }
            } catch (error: Throwable) {
                AppLog.error("MapGestureSources", "Map gestures unavailable", error)
            }
        }
    }

    fun uninstall(mapCanvas: JComponent) {
        when {
            isMac -> MacGestureInstaller.uninstall(mapCanvas)
            isWindows -> WindowsGestureInstaller.uninstall(mapCanvas)
        }
    }
}
