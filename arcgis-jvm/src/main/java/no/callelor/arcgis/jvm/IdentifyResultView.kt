/*
 * Shows identify hits in a list sized to fit its rows. show either passes a lone finished hit
 * straight to the callback or builds the rows, adding placeholder rows where needed. It then
 * installs a click handler that maps the selection back into the result.
 */
package no.callelor.arcgis.jvm

import javafx.collections.FXCollections
import javafx.collections.ListChangeListener
import javafx.collections.ObservableList
import javafx.scene.control.ListView
import javafx.scene.layout.StackPane
import no.callelor.common.model.map.ArcGISEvents.IdentifyResult
import no.callelor.common.model.map.ArcGISEvents.IdentifyResult.IdentityItemEvent
import no.callelor.common.model.map.GeometryEmpty

internal class IdentifyResultView : StackPane() {
    internal val listView = ListView<IdentityItemEvent>()
    private val rowHeight = 24

    /**
     * Placeholder for a finished search with no hits; clicks on it are ignored.
     */
    internal val noHitItem =
        IdentityItemEvent(
            "none",
            "Ingen treff",
            "",
            "",
            IdentityItemEvent.defaultEditConfig(),
            0,
            null,
            null,
            GeometryEmpty,
            null,
            "",
            emptyList(),
            null,
            ""
        )
    internal val loadingItem = noHitItem.copy(title = "Laster...")

    init {
        listView.prefWidth = 250.0
        listView.style = "-fx-background-insets: 0 ;\n" + "-fx-selection-bar:#27584E ;"
        listView.cellFactory = IdentityItemCellFactory()
        children.add(listView)
    }

    fun show(result: IdentifyResult, onItemSelected: (IdentityItemEvent) -> Unit) {
        // A single hit of a finished search is selected directly
        if (!result.isLoading && result.items.size == 1) {
            onItemSelected(result.items.first())
            return
        }

        // A finished empty search shows only the no-hit row, a running empty search shows only the
        // loading row, and a running search with hits gets the loading row appended.
        val items =
            when {
                !result.isLoading && result.items.isEmpty() -> listOf(noHitItem)
                result.items.isEmpty() -> listOf(loadingItem)
                else -> {
                    val list = result.items.toMutableList()
                    if (result.isLoading) list.add(loadingItem)
                    list
                }
            }
        val observable = FXCollections.observableArrayList(items)
        // The listener keeps the height in step with later list changes; the direct call sets it
        // for the first fill.
        observable.addListener(ListChangeListener { updateHeight(observable) })
        updateHeight(observable)
        listView.items = observable

        listView.onMouseClicked = IdentifyItemClickHandler(this, result, onItemSelected)
    }

    // Sizes the list so that all rows are shown
    private fun updateHeight(items: ObservableList<IdentityItemEvent>) {
        // Example: three rows give 3 * 24 + 2 = 74.0.
        listView.prefHeight = items.size * rowHeight + 2.0
    }
}
