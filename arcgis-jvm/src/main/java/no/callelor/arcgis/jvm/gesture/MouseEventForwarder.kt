/*
 * Passes each mouse event to the owner's touch tracker and then to the owner's handleEvent,
 * skipping all events while the owner is replaying.
 */
package no.callelor.arcgis.jvm.gesture

import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

internal class MouseEventForwarder(
    private val owner: MapMouseGestureController,
) : EventHandler<MouseEvent> {
    override fun handle(event: MouseEvent) {
        if (owner.replaying) return
        owner.touchTracker.handleMouseEvent(event)
        owner.handleEvent(event)
    }
}
