package no.callelor.arcgis.jvm.gesture

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

internal class MouseEventForwarder<T : Event>(
    private val owner: MapMouseGestureController,
) : EventHandler<T> {
    override fun handle(event: T) {
        val e = event as MouseEvent
        if (owner.replaying) return
        owner.touchTracker.handleMouseEvent(e)
        owner.handleEvent(e)
    }
}
