package no.callelor.arcgis.jvm

import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.MapInteraction
import no.callelor.common.model.map.MapListener
import no.callelor.common.model.map.MapMode
import no.callelor.common.model.map.MapSelection
import no.callelor.common.model.map.MapSource

/**
 * Abstraction over map input and identification callbacks.
 */
interface MapInputCallbacks {
    val isEnabled: Boolean
    fun setListener(listener: MapListener?)
    fun setIdentifyListener(listener: ((MapEvent) -> Unit)?)
    fun setIdentifyEnabled(addFeatureLayers: Boolean, callback: (MapEvent) -> Unit)
    fun setMode(mode: MapMode)
    fun setSource(source: MapSource?)
    fun setSelection(selection: MapSelection?)
    fun onTap(
        interaction: MapInteraction,
        mapResolution: Double,
        callback: (MapEvent) -> Unit,
    )
    fun setNavigationEnabled(enabled: Boolean)
    fun setInteractive(enabled: Boolean)
    fun onQuery(question: String?, searchDistanceKm: Double?, callback: ((Boolean) -> Unit)?)
}
