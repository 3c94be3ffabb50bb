/*
 * Declares the calls a map implementation accepts: readiness, listener registration, mode, layer
 * source and selection changes, taps, navigation and interactivity toggles, and text queries.
 */
package no.callelor.arcgis.jvm

import no.callelor.common.model.map.ArcGISSetting
import no.callelor.common.model.map.BackgroundGridSettings
import no.callelor.common.model.map.MapCommand
import no.callelor.common.model.map.MapContext
import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.OperationalLayers

/**
 * Abstraction over map input and identification callbacks.
 */
interface MapInputCallbacks {
    fun isReady(): Boolean
    fun setListener(listener: ArcGISSetting)
    fun setIdentifyListener(listener: (MapEvent) -> Unit)
    fun setIdentifyEnabled(addFeatureLayers: Boolean, callback: (MapEvent) -> Unit)
    fun setMode(mode: MapCommand)
    fun setSource(source: OperationalLayers)
    fun setSelection(selection: BackgroundGridSettings)
    /**
     * Results arrive through callback; taps also carry the interaction context and map resolution.
     */
    fun onTap(
        interaction: MapContext,
        mapResolution: Double,
        callback: (MapEvent) -> Unit,
    )
    fun setNavigationEnabled(enabled: Boolean)
    fun setInteractive(enabled: Boolean)
    /**
     * Answers with a Boolean through callback; searchDistanceKm may be null.
     */
    fun onQuery(question: String, searchDistanceKm: Double?, callback: (Boolean) -> Unit)
}
