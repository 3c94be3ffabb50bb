/*
 * Creates the cells for lists of identify results. Each cell gets a zero preferred width, so its
 * own text does not set how wide it asks to be.
 */
package no.callelor.arcgis.jvm

import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.util.Callback
import no.callelor.common.model.map.ArcGISEvents.IdentifyResult.IdentityItemEvent

class IdentityItemCellFactory : Callback<ListView<IdentityItemEvent>, ListCell<IdentityItemEvent>> {
    override fun call(param: ListView<IdentityItemEvent>): ListCell<IdentityItemEvent> {
        return IdentityItemCell().apply {
            prefWidth = 0.0
        }
    }
}
