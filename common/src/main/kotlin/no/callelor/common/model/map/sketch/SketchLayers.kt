package no.callelor.common.model.map.sketch

import no.callelor.common.model.map.EditContext
import no.callelor.common.model.map.EditGeometryType
import no.callelor.common.model.map.MapContext
import no.callelor.common.model.map.MeasureContext
import no.callelor.common.model.map.SelectContext

object SketchLayers {
    /** The layer a freehand stroke edits in [context], or null where strokes are not drawn. */
    fun layerName(context: MapContext): String? = when (context) {
        is EditContext -> context.feature.layerId.takeIf { context.feature.geometryType != EditGeometryType.Point }
        is MeasureContext -> "measure"
        is SelectContext -> "select"
        else -> null
    }
}
