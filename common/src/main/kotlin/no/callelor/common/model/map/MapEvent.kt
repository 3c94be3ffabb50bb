/*
 * Events the map sends the host, from load state and context changes to rotation, auto-pan mode,
 * callout dismissal and clicks.
 */
package no.callelor.common.model.map

/** What the map reports to the host. */
sealed interface MapEvent

data class MapLoaded(val loaded: Boolean) : MapEvent

data class MapContextUpdated(val context: MapContext) : MapEvent

data class MapRotationChanged(val rotation: MapRotation) : MapEvent

/**
 * NoRotation is a separate case from Rotation(0f), so a when must handle both.
 */
sealed interface MapRotation

data object NoRotation : MapRotation

data class Rotation(val degrees: Float) : MapRotation

data class AutoPanModeChanged(val mode: MapAutoPanMode) : MapEvent

enum class MapAutoPanMode { Off, Recenter, Navigation }

data object CalloutDismissed : MapEvent

data class MapClickEvent(
    val time: Long,
    val coordinate: Coordinate,
    val layerNames: List<String>,
    val visibleWidth: Double,
) : MapEvent

data class Coordinate(val x: Double, val y: Double)
