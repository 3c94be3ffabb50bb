/*
 * Checks the shared panel's mouse and key handling. Secondary drags and ctrl-primary drags pan the
 * map without sending MapClickEvents. A secondary click without movement still reaches other
 * MOUSE_CLICKED handlers. While OverlayState shows an overlay, clicks, drags and keys leave the
 * map untouched.
 */
package no.callelor.arcgis.jvm

import java.util.concurrent.CopyOnWriteArrayList
import javafx.scene.input.KeyCode
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import no.callelor.arcgis.jvm.FxTestSupport.onFx
import no.callelor.arcgis.jvm.PanelHost.ONE_M
import no.callelor.arcgis.jvm.PanelHost.X0
import no.callelor.arcgis.jvm.PanelHost.Y0
import no.callelor.arcgis.jvm.PanelHost.centre
import no.callelor.arcgis.jvm.PanelHost.centrePoint
import no.callelor.arcgis.jvm.PanelHost.click
import no.callelor.arcgis.jvm.PanelHost.drag
import no.callelor.arcgis.jvm.PanelHost.events
import no.callelor.arcgis.jvm.PanelHost.key
import no.callelor.arcgis.jvm.PanelHost.open
import no.callelor.arcgis.jvm.PanelHost.view
import no.callelor.common.OverlayState
import no.callelor.common.model.map.MapClickEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PanelInputTest {
    /**
     * Centre offset from X0, Y0 rounded to whole metres, which are whole pixels at the one-metre
     * scale centre() sets.
     */
    private fun centreAt() = onFx { centrePoint()!!.let { Math.round(it.x - X0) to Math.round(it.y - Y0) } }

    @Test
    fun `secondary and ctrl-primary drags pan, a short right click reaches the menu`() {
        open()
        centre()
        val clicks = CopyOnWriteArrayList<MouseEvent>()
        // Records the secondary clicks that get past the panel to handlers on the view.
        onFx { view.addEventHandler(MouseEvent.MOUSE_CLICKED) { if (it.button == MouseButton.SECONDARY) clicks.add(it) } }
        // Dragging 60 px right and 40 px down moves the centre 60 m west and 40 m north at one
        // metre a pixel, hence -60 to 40.
        drag(MouseButton.SECONDARY, false, 0.0 to 0.0, 3.0 to 2.0, 60.0 to 40.0)
        assertEquals(-60L to 40L, centreAt())
        drag(MouseButton.PRIMARY, true, 0.0 to 0.0, -60.0 to -40.0)
        assertEquals(0L to 0L, centreAt())
        // Each drag ends with a click whose still flag is false, so neither drag's click reached
        // the handler.
        assertEquals(0, clicks.size)
        // A one-point drag is a still click, so it is passed on and the map does not move.
        drag(MouseButton.SECONDARY, false, 0.0 to 0.0)
        assertEquals(1, clicks.size)
        assertEquals(0L to 0L, centreAt())
        assertEquals(emptyList<Any>(), events.filterIsInstance<MapClickEvent>())
    }

    @Test
    fun `while a host overlay shows, map input is swallowed`() {
        open()
        centre()
        OverlayState.setShowing(true)
        try {
            click(10.0, 10.0)
            drag(MouseButton.SECONDARY, false, 0.0 to 0.0, 60.0 to 40.0)
            drag(MouseButton.PRIMARY, false, 0.0 to 0.0, 60.0 to 40.0)
            // PLUS would zoom the map if it got through; the scale check below expects exactly
            // ONE_M.
            key(KeyCode.PLUS)
        } finally {
            OverlayState.setShowing(false)
        }
        assertEquals(emptyList<Any>(), events.filterIsInstance<MapClickEvent>())
        assertEquals(0L to 0L, centreAt())
        assertEquals(ONE_M, view.mapScale)
    }
}
