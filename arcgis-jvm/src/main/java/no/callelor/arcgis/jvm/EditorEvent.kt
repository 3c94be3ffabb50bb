package no.callelor.arcgis.jvm

/**
 * Sealed, so subclasses must be declared in this package and module.
 */
sealed class EditorEvent

/** No sketch editor is running. */
object NoEditor : EditorEvent()
