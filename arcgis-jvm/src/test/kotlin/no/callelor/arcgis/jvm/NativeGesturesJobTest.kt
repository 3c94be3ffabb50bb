/*
 * Drives MapGestureBridge through a trackpad GestureSession, a WheelGesture and a TwoFingerGesture
 * against a real MapView. It checks the combined zoom, rotation and pan, and that nothing moves
 * while OverlayState shows an overlay. A second test checks how WindowsTouchSource keeps its
 * registration list for a Swing panel that moves after being unregistered and registered again.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.MapView
import java.awt.event.MouseWheelEvent
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities
import no.callelor.arcgis.jvm.gesture.MapGestureBridge
import no.callelor.arcgis.jvm.gesture.mac.GestureSession
import no.callelor.arcgis.jvm.gesture.mac.IdleTimer
import no.callelor.arcgis.jvm.gesture.mac.WheelGesture
import no.callelor.arcgis.jvm.gesture.windows.GestureTarget
import no.callelor.arcgis.jvm.gesture.windows.PanelPoint
import no.callelor.arcgis.jvm.gesture.windows.TouchContact
import no.callelor.arcgis.jvm.gesture.windows.TwoFingerGesture
import no.callelor.arcgis.jvm.gesture.windows.WindowsTouchSource
import no.callelor.common.FeatureGate
import no.callelor.common.OverlayState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class NativeGesturesJobTest {
    /**
     * The 400 by 300 scene and a layout pass give the view a size before the viewpoint at scale 10
     * 000 in wkid 25833 is set.
     */
    private val view = FxTestSupport.onFx {
        MapView().also {
            val root = StackPane(it)
            Scene(root, 400.0, 300.0)
            root.layout()
            it.setViewpoint(Viewpoint(Point(500_000.0, 6_650_000.0, SpatialReference.create(25833)), 10_000.0))
        }
    }
    private val bridge = MapGestureBridge { view }
    private var idleEnd: () -> Unit = {}
    /**
     * The idle-timer factory stores the end callback so the test can end the trackpad gesture
     * itself through idleEnd; the timer's restart and stop do nothing. The last lambda gives the
     * point 200, 150, the middle of the 400 by 300 view.
     */
    private val session = GestureSession(bridge, { end -> idleEnd = end; object : IdleTimer {
        override fun restart() {}
        override fun stop() {}
    } }) { 200.0 to 150.0 }
    private val wheel = WheelGesture(bridge)
    /**
     * The touch target accepts every contact and maps screen coordinates straight to panel
     * coordinates.
     */
    private val touch = TwoFingerGesture { _, _ -> object : GestureTarget {
        override val host = bridge
        override fun hitTest(screenX: Double, screenY: Double) = PanelPoint(screenX, screenY)
        override fun isAvailable() = true
    } }

    /**
     * One round of trackpad, wheel and touch input; together they are expected to quarter the
     * scale, leave a rotation of 348 degrees and move the centre.
     */
    private fun drive() {
        session.magnifyBy(1.0)
        session.rotateBy(-20.0)
        idleEnd()
        wheel.onMouseWheel(MouseWheelEvent(JPanel(), MouseWheelEvent.MOUSE_WHEEL, 0L, 0, 200, 150, 200, 150, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 0, 3 * 0.1))
        wheel.reset()
        bridge.flushFrames()
        // The two fingers go from 100 px apart to 200 px apart about the same midpoint 200, 150,
        // so the spread doubles and the line between them stays level.
        touch.onContacts(listOf(TouchContact(1, 150.0, 150.0, 0x12), TouchContact(2, 250.0, 150.0, 0x2)))
        touch.onContacts(listOf(TouchContact(1, 100.0, 150.0, 0), TouchContact(2, 300.0, 150.0, 0)))
        touch.onContacts(listOf(TouchContact(1, 100.0, 150.0, 0x4), TouchContact(2, 300.0, 150.0, 0x4)))
    }

    /**
     * Reads scale, rotation and centre on the FX thread as one Triple, so two snapshots compare
     * with one assertEquals.
     */
    private fun state() = FxTestSupport.onFx { Triple(view.mapScale, view.mapRotationProperty().get(), view.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE).targetGeometry as Point) }

    @Test
    fun `trackpad, wheel and touch zoom, rotate and pan the map unless an overlay shows`() {
        val before = state()
        OverlayState.setShowing(true)
        // The empty onFx lets FX work queued by drive run before the check; finally clears the
        // overlay even if drive throws.
        try { drive(); FxTestSupport.onFx { } } finally { OverlayState.setShowing(false) }
        assertEquals(before, state())
        assertFalse(FeatureGate.isWindowsHost())
        drive()
        val (scale, rotation, center) = state()
        // The scale is expected to be a quarter of the start within 1, so 10 000 becomes 2 500.
        assertEquals(before.first / 4, scale, 1.0)
        assertEquals(348.0, rotation, 1e-6)
        // The pan is checked only through the centre's y changing.
        assertNotEquals(before.third.y, center.y)
    }

    @Test
    fun `an unregistered panel stays out of touch hit-testing when it moves, until it is registered again`() {
        val panel = JPanel()
        val frame = JFrame("touch")
        // Counts entries for this panel, so a duplicate registration would show as 2.
        fun registered() = WindowsTouchSource.registrations.count { it.component === panel }
        SwingUtilities.invokeAndWait { frame.contentPane.add(panel); frame.setSize(300, 200); frame.isVisible = true }
        SwingUtilities.invokeAndWait { WindowsTouchSource.register(panel, bridge) }
        assertEquals(1, registered())
        // The empty invokeAndWait after this lets the component events queued by setBounds run
        // before counting, so a move after unregistering must not add the panel back.
        SwingUtilities.invokeAndWait { WindowsTouchSource.unregister(panel); panel.setBounds(10, 10, 200, 100) }
        SwingUtilities.invokeAndWait { }
        assertEquals(0, registered())
        // After registering again, a move must keep exactly one entry rather than add a second.
        SwingUtilities.invokeAndWait { WindowsTouchSource.register(panel, bridge); panel.setBounds(0, 0, 250, 150) }
        SwingUtilities.invokeAndWait { }
        assertEquals(1, registered())
        SwingUtilities.invokeAndWait { frame.dispose() }
    }
}
