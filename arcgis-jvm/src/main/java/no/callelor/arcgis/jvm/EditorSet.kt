/*
 * Carries a sketch editor's key with its geometry-changed and selected-vertex listeners, as the
 * EditorEvent case opposite NoEditor.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.mapping.view.SelectedVertexChangedListener
import com.esri.arcgisruntime.mapping.view.SketchGeometryChangedListener

data class EditorSet(val editorKey: String, val geoChanged: SketchGeometryChangedListener, val vertexSelected: SelectedVertexChangedListener) : EditorEvent() {
    /**
     * The printed name is Set, not EditorSet.
     */
    override fun toString() = "Set(editorKey=$editorKey, geoChanged=$geoChanged, vertexSelected=$vertexSelected)"
}
