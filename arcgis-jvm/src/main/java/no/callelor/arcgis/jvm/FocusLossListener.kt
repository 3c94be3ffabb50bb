/*
 * When the AWT window loses focus, it cancels any mouse pan gesture and resets sketch state on the
 * JavaFX thread.
 */
package no.callelor.arcgis.jvm

import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javafx.application.Platform

class FocusLossListener(private val panel: ArcGISMapPanel) : WindowAdapter() {
    override fun windowLostFocus(e: WindowEvent) {
        Platform.runLater {
            panel.mousePan?.cancelGesture("awt-window-focus-lost")
            panel.hybridSketch?.resetState()
        }
    }
}
