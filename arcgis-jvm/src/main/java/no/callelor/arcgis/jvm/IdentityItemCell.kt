/*
 * List cell that shows an identify result as one line of text, trying heading with detail first,
 * then heading with title, then heading alone, then title.
 */
package no.callelor.arcgis.jvm

import javafx.scene.control.ListCell
import no.callelor.common.model.map.ArcGISEvents.IdentifyResult.IdentityItemEvent

class IdentityItemCell : ListCell<IdentityItemEvent>() {
    override fun updateItem(item: IdentityItemEvent?, empty: Boolean) {
        super.updateItem(item, empty)
        // Cells are reused, so an empty cell must clear any text and style left over from a
        // previous item.
        if (empty || item == null) {
            text = null
            style = null
        } else {
            // For example, heading "Road", a blank detail and title "E6" give "Road (E6)".
            text = when {
                item.heading.isNotBlank() && item.detail.isNotBlank() -> "${item.heading}: ${item.detail}"
                item.heading.isNotBlank() && item.title.isNotBlank() -> "${item.heading} (${item.title})"
                item.heading.isNotBlank() -> item.heading
                else -> item.title
            }

        }
    }
}
