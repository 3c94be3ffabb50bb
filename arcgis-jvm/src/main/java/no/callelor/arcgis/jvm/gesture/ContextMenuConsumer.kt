/*
 * Consumes mouse-triggered context menu events while the owner's secondaryPressed flag is set;
 * keyboard-triggered ones are never consumed here.
 */
package no.callelor.arcgis.jvm.gesture

import javafx.event.EventHandler
import javafx.scene.input.ContextMenuEvent

internal class ContextMenuConsumer(
    private val owner: MapMouseGestureController,
) : EventHandler<ContextMenuEvent> {
    override fun handle(event: ContextMenuEvent) {
        if (!event.isKeyboardTrigger && owner.secondaryPressed) {
            event.consume()
        }
    }
}
