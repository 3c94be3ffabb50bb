/*
 * Forwards a click on the identify list to the callback only when the selected row is a real hit
 * from the result.
 */
package no.callelor.arcgis.jvm

import javafx.event.Event
import javafx.event.EventHandler
import no.callelor.common.Logger
import no.callelor.common.model.map.ArcGISEvents.IdentifyResult
import no.callelor.common.model.map.ArcGISEvents.IdentifyResult.IdentityItemEvent

internal class IdentifyItemClickHandler(
    private val owner: IdentifyResultView,
    private val result: IdentifyResult,
    private val onItemSelected: (IdentityItemEvent) -> Unit
) : EventHandler<Event> {
    override fun handle(e: Event) {
        val index = owner.listView.selectionModel.selectedIndex
        // Null for index -1 or for the appended loading row, whose index lies past result.items.
        val selected = result.items.getOrNull(index)
        if (selected == null || selected == owner.loadingItem || selected == owner.noHitItem) {
            Logger.log("FX", "No item clicked, index: $index")
            return
        }
        onItemSelected(selected)
    }
}
