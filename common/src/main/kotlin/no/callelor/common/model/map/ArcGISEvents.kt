/*
 * Models identify output sent from host to map: a result list with a loading flag, where each item
 * is itself a MapEvent, so a picked item can be sent back as the same value.
 */
package no.callelor.common.model.map

/** What the host sends the map. */
sealed interface ArcGISEvents {
    data class IdentifyResult(val items: List<IdentityItemEvent>, val isLoading: Boolean) : ArcGISEvents {
        /** An identified feature; reported back as a [MapEvent] when the user picks it. */
        data class IdentityItemEvent(
            val id: String,
            val title: String,
            val heading: String,
            val detail: String,
            val editConfig: EditConfig,
            val objectId: Long,
            val layerId: String?,
            val layerUrl: String?,
            val geometry: GeometryModel,
            val symbol: EsriSymbol?,
            val layerName: String,
            val attributes: List<Pair<String, String>>,
            val editContext: EditContext?,
            val description: String,
        ) : MapEvent {
            data class EditConfig(val canEditGeometry: Boolean, val canEditAttributes: Boolean)

            companion object {
                /**
                 * Denies both geometry and attribute editing.
                 */
                fun defaultEditConfig() = EditConfig(canEditGeometry = false, canEditAttributes = false)
            }
        }
    }
}
