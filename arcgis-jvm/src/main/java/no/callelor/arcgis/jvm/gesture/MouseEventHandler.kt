/*
 * Adapts JavaFX's EventHandler so the controller's root event filter passes every mouse event to
 * onMouseEvent.
 */
package no.callelor.arcgis.jvm.gesture

import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

/** Forwards mouse events to [HybridSketchController]. */
internal class MouseEventHandler(private val owner: HybridSketchController) : EventHandler<MouseEvent> {
    override fun handle(event: MouseEvent) = owner.onMouseEvent(event)
}
