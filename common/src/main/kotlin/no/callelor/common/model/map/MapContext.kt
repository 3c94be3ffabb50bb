/*
 * Defines the modes a map can be in: identify, silent, a wrapped interaction mode, and edit,
 * measure and select contexts whose sketch state sits in a nullable field that defaults to null.
 * MapContextUpdated carries these same types, so a context with filled sketch state can travel
 * from map to host.
 */
package no.callelor.common.model.map

/** The mode the host puts the map in. */
sealed interface MapContext

/** The plain identify mode a host starts in. */
data object IdentifyContext : MapContext

data object SilentInteraction : MapContext

/**
 * Wraps an InteractionMode so that a mode such as locked navigation becomes a MapContext.
 */
data class ModeInteraction(val mode: InteractionMode) : MapContext

sealed interface InteractionMode

/** Map navigation (pan, zoom, rotate) is turned off. */
data object LockedNavigationMode : InteractionMode

data class EditContext(
    val featureId: String,
    val feature: EditFeature,
    val editSession: String,
    val canEdit: Boolean,
    val geometry: SketchedEditGeometry? = null,
) : MapContext

/**
 * templateData is typed Any?, so a reader must check and cast it.
 */
data class EditFeature(
    val layerId: String,
    val geometryType: EditGeometryType,
    val source: EditSource,
    val templateData: Any? = null,
)

sealed interface EditSource

data class GlobalSource(val id: String) : EditSource

data class TemplateSource(val id: String) : EditSource

enum class EditGeometryType { Point, PolyLine, Polygon }

data class SketchedEditGeometry(
    val json: String,
    val canUndo: Boolean,
    val canRedo: Boolean,
    val hasGeometry: Boolean,
    val canFinish: Boolean,
    val hasSelectedVertex: Boolean = false,
)

data class MeasureContext(val type: MeasureType, val result: MeasuredGeometry? = null) : MapContext

enum class MeasureType { PolyLine, Polygon }

/** [value] is the length or area in map units. */
data class MeasuredGeometry(
    val value: Double,
    val json: String,
    val canUndo: Boolean,
    val canRedo: Boolean,
    val hasGeometry: Boolean,
)

data class SelectContext(
    val type: SelectionType,
    val scope: String,
    val operation: String,
    val result: SketchedSelection? = null,
) : MapContext

/**
 * Polygon is the one selection type declared.
 */
enum class SelectionType { Polygon }

data class SketchedSelection(
    val area: Double,
    val json: String,
    val canUndo: Boolean,
    val canFinish: Boolean,
    val hasGeometry: Boolean,
)
