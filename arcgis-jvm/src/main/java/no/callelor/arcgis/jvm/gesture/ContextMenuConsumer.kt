package no.callelor.arcgis.jvm.gesture

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.input.ContextMenuEvent

internal class ContextMenuConsumer<T : Event>(
    private val owner: MapMouseGestureController,
) : EventHandler<T> {
    override fun handle(event: T) {
        val e = event as ContextMenuEvent
        if (!e.isKeyboardTrigger && owner.secondaryPressed) {
            e.consume()
        }
    }
}
