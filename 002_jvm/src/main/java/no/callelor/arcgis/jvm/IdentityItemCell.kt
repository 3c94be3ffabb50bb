package no.callelor.arcgis.jvm

import javafx.scene.control.ListCell
import no.callelor.common.model.map.ArcGISEvents.IdentifyResult.IdentityItemEvent

class IdentityItemCell : ListCell<IdentityItemEvent>() {
    override fun updateItem(item: IdentityItemEvent?, empty: Boolean) {
        super.updateItem(item, empty)
        if (empty || item == null) {
            text = null
            style = null
        } else {
            text = when {
                item.c().isNotBlank() && item.d().isNotBlank() -> "${item.c()}: ${item.d()}"
                item.c().isNotBlank() && item.b().isNotBlank() -> "${item.c()} (${item.b()})"
                item.c().isNotBlank() -> item.c()
                else -> item.b()
            }

        }
    }
}
