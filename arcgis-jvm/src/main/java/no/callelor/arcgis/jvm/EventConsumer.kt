/*
 * Consumes each JavaFX event it handles while the overlay is showing, stopping further dispatch;
 * otherwise it does nothing.
 */
package no.callelor.arcgis.jvm

import javafx.event.Event
import javafx.event.EventHandler
import no.callelor.common.OverlayState

internal object EventConsumer : EventHandler<Event> {
    override fun handle(event: Event?) {
        if (OverlayState.isShowing()) event?.consume()
    }
}
