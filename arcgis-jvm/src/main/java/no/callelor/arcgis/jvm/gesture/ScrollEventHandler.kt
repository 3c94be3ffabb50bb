package no.callelor.arcgis.jvm.gesture

import javafx.event.EventHandler
import javafx.scene.input.ScrollEvent

/** Resets the [HybridSketchController] on any scroll event. */
internal class ScrollEventHandler(private val owner: HybridSketchController) : EventHandler<ScrollEvent> {
    /**
     * The event's fields are ignored; any scroll, even zero delta, resets the state.
     */
    override fun handle(event: ScrollEvent) = owner.resetState()
}
