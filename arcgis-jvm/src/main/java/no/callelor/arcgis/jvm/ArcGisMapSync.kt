/*
 * Connects an ArcGIS MapView to the app's map model. bindMapView installs one SketchEditor, stacks
 * the graphics overlays and turns load, rotation and auto-pan changes into MapEvent callbacks.
 * applyMapContext moves that editor between edit, measure and selection sketches. A
 * MutableStateFlow<EditorEvent> records which sketch key owns the editor and its listeners, and
 * startSketch and stopSketch keep that record and the editor's listeners in step. Editor changes
 * pass through the emit functions as MapContextUpdated events. syncOperationalLayers matches the
 * map's operational layers to the UI layer list, and the other functions apply the basemap,
 * background grid, commands, key presses, identify callouts and settings.
 */
@file:Suppress("FunctionName")

package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.BackgroundGrid
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.mapping.view.LocationDisplay.AutoPanMode
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.SelectedVertexChangedListener
import com.esri.arcgisruntime.mapping.view.SketchCreationMode
import com.esri.arcgisruntime.mapping.view.SketchEditor
import com.esri.arcgisruntime.mapping.view.SketchGeometryChangedListener
import com.esri.arcgisruntime.mapping.view.SketchStyle
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.paint.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import no.callelor.arcgis.jvm.display.GeometryRenderer
import no.callelor.arcgis.jvm.location.AppLocationDataSource
import no.callelor.common.Logger
import no.callelor.common.model.map.ArcGISEvents
import no.callelor.common.model.map.ArcGISSetting
import no.callelor.common.model.map.AutoPanModeChanged
import no.callelor.common.model.map.BackgroundGridSettings
import no.callelor.common.model.map.DrawGeometries
import no.callelor.common.model.map.EditContext
import no.callelor.common.model.map.EditGeometryType
import no.callelor.common.model.map.GlobalSource
import no.callelor.common.model.map.GoToCurrentLocation
import no.callelor.common.model.map.MapAutoPanMode
import no.callelor.common.model.map.MapCommand
import no.callelor.common.model.map.MapConfig
import no.callelor.common.model.map.MapContext
import no.callelor.common.model.map.MapContextUpdated
import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.MapLoaded
import no.callelor.common.model.map.MapRotationChanged
import no.callelor.common.model.map.MeasureContext
import no.callelor.common.model.map.MeasureType
import no.callelor.common.model.map.MeasuredGeometry
import no.callelor.common.model.map.NoRotation
import no.callelor.common.model.map.OperationalLayer
import no.callelor.common.model.map.OperationalLayers
import no.callelor.common.model.map.Rotation
import no.callelor.common.model.map.SelectContext
import no.callelor.common.model.map.SelectionType
import no.callelor.common.model.map.SketchedEditGeometry
import no.callelor.common.model.map.SketchedSelection
import no.callelor.common.model.map.TemplateSource
import no.callelor.common.model.map.ZoomToExtent
import no.callelor.common.model.map.ZoomToFeature
import no.callelor.common.model.map.ZoomToPoint

private const val MAP_TAG = "MAP_ARCGIS"

private val tag = "MapView"
fun getTag() = tag

/**
 * One style object is shared by every bound view. Mid-vertices are 60% opaque white circles of
 * size 16, and vertices are 40% opaque blue circles of size 24; both have a 1-pixel white outline.
 */
private val sketchStyle = SketchStyle().apply {
    val midVertexSymbol = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color(1.0, 1.0, 1.0, 0.6), 16.0f)
    val outline = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.WHITE, 1.0f)
    midVertexSymbol.outline = outline
    this.midVertexSymbol = midVertexSymbol
    // Selected and unselected symbols are the same objects, so selecting a vertex or mid-vertex
    // does not change how it is drawn.
    selectedMidVertexSymbol = midVertexSymbol
    val vertexSymbol = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, Color(0.0, 0.0, 1.0, 0.4), 24.0f)
    vertexSymbol.outline = outline
    this.vertexSymbol = vertexSymbol
    selectedVertexSymbol = vertexSymbol
}

/**
 * Call this before the sketch functions below, because they read view.sketchEditor, which is
 * installed here. Existing overlays are cleared first, so binding the same view again replaces its
 * overlays instead of adding duplicates. onLoaded runs once the initial map finishes loading and
 * reports whether it loaded.
 */
fun bindMapView(
    view: MapView,
    config: MapConfig,
    onInteraction: (MapEvent) -> Unit,
    markerOverlay: GraphicsOverlay,
    customOverlay: GraphicsOverlay,
    measureOverlay: GraphicsOverlay,
    selectionOverlay: GraphicsOverlay,
    editorOverlay: GraphicsOverlay,
    sketchOverlay: GraphicsOverlay,
    onLoaded: (Boolean) -> Unit,
) {
    val newSketchEditor = SketchEditor()
    newSketchEditor.sketchStyle = sketchStyle
    view.sketchEditor = newSketchEditor
    // The order of the add calls is the draw order: markerOverlay is drawn at the bottom and
    // selectionOverlay at the top.
    view.graphicsOverlays.clear()
    view.graphicsOverlays.add(
        // Draw order of graphics overlay bottom -> up
        markerOverlay,
    )
    view.graphicsOverlays.add(customOverlay)
    view.graphicsOverlays.add(measureOverlay)
    view.graphicsOverlays.add(editorOverlay)
    view.graphicsOverlays.add(sketchOverlay)
    view.graphicsOverlays.add(selectionOverlay)

    view.isAttributionTextVisible = false

    // The first click handler gets the selection overlay and the configured context.
    // applyMapContext installs a new one with the sketch overlay whenever the context is not a
    // sketching one.
    installClickHandler(view, onInteraction, selectionOverlay, config.mapContext)

    // collectArcGISEvents casts the callout view back to IdentifyResultView. If another view
    // replaces it, identify results are dropped.
    view.callout.customView = IdentifyResultView()

    // A configured maxScale is applied both to the tiled base layer and to the map. When it is
    // null, both keep their defaults.
    view.map = ArcGISMap(Basemap(createTiledLayer(config.baseMap.url, config.baseMap.maxScale))).apply {
        config.baseMap.maxScale?.let { maxScale = it }
    }

    view.setOnKeyPressed { event -> view.handleKeyPressed(event) }

    val map = view.map
    // This fires for both success and failure. Only LoadStatus.LOADED counts as loaded, so a
    // failed load reports false through MapLoaded and onLoaded.
    map.addDoneLoadingListener { notifyLoaded(onInteraction, onLoaded, map.loadStatus == LoadStatus.LOADED) }
    view.map.loadStatusProperty().addListener { _, _, newValue ->
        Logger.warn(tag, "ArcGIS load status: $newValue")
    }

    // Rotation is reported only when its truncated whole degree changes. For example, 12.3 emits
    // Rotation(12), 12.9 emits nothing and 13.1 emits Rotation(13). Resetting the value to -1 at
    // exactly 0 makes sure the next non-zero rotation is emitted.
    var lastWholeDegree = -1.0
    view.mapRotationProperty().addListener { _, _, newValue ->
        if (newValue == 0.0) {
            lastWholeDegree = -1.0
            onInteraction(MapRotationChanged(NoRotation))
        } else {
            // toInt truncates, so a rotation such as 0.5 becomes 0.0 and is reported as
            // Rotation(0) instead of NoRotation. Only an exact 0.0 gives NoRotation.
            val wholeDegree = newValue.toInt().toDouble()
            if (wholeDegree != lastWholeDegree) {
                lastWholeDegree = wholeDegree
                onInteraction(MapRotationChanged(Rotation(wholeDegree.toFloat())))
            }
        }
    }

    view.locationDisplay.addAutoPanModeChangedListener { event ->
        onInteraction(
            AutoPanModeChanged(
                event.autoPanMode.toMapAutoPanMode(),
            ),
        )
    }
    // The listener fires only on later changes, so the current mode is sent once here to start the
    // receiver from the right state.
    onInteraction(
        AutoPanModeChanged(
            view.locationDisplay.autoPanMode.toMapAutoPanMode(),
        ),
    )
}

private fun LocationDisplay.AutoPanMode.toMapAutoPanMode(): MapAutoPanMode {
    return when (this) {
        AutoPanMode.OFF -> MapAutoPanMode.Off
        AutoPanMode.RECENTER -> MapAutoPanMode.Recenter
        AutoPanMode.NAVIGATION -> MapAutoPanMode.Navigation
        // Compass navigation and plain navigation both become Navigation, so the app model cannot
        // tell them apart.
        AutoPanMode.COMPASS_NAVIGATION -> MapAutoPanMode.Navigation
    }
}

/**
 * Reads the Int as packed ARGB: alpha in bits 24–31, then red, green and blue. Alpha is shifted as
 * unsigned because a signed shift of a value with the top bit set would be negative. For example,
 * 0x80FF0000 gives red 1.0, green 0, blue 0 and alpha 128/255 ≈ 0.50.
 */
private fun Int.toColor(): Color {
    return Color(
        ((this shr 16) and 0xFF) / 255.0,
        ((this shr 8) and 0xFF) / 255.0,
        (this and 0xFF) / 255.0,
        (this.toUInt() shr 24).toDouble() / 255.0,
    )
}

/**
 * The editor record is read into editor before any sketch is started. startSketch stores a new
 * EditorSet only when it starts a new sketch, so the identity checks below are true only for a
 * fresh sketch. Only then is the context's saved geometry put back into the editor.
 */
@Suppress("UseIfInsteadOfWhen")
fun MapView.applyMapContext(
    mapContext: MapContext,
    sketchOverlay: GraphicsOverlay,
    oldEditor: MutableStateFlow<EditorEvent>,
    onInteraction: (MapEvent) -> Unit,
) {
    Logger.debug(MAP_TAG, "Update map context $mapContext")
    val editor = oldEditor.value
    when (mapContext) {
        is EditContext -> {
            // A read-only edit context stops any running sketch. Unlike the fallback branch, it
            // does not install a new click handler.
            if (!mapContext.canEdit) {
                Logger.debug(MAP_TAG, "Can not edit Geometry")
                stopSketch(oldEditor)
                return
            }
            when (mapContext.feature.geometryType) {
                EditGeometryType.Point -> startSketch(
                    mode = SketchCreationMode.POINT,
                    editorKey = mapContext.buildEditKey(),
                    oldEditor = oldEditor,
                    onGeometryChanged = { geometry, canUndo, canRedo, hasSelectedVertex ->
                        emitPointEdit(onInteraction, mapContext, geometry, canUndo, canRedo, hasSelectedVertex)
                    },
                )
                EditGeometryType.PolyLine -> startSketch(
                    mode = SketchCreationMode.POLYLINE,
                    editorKey = mapContext.buildEditKey(),
                    oldEditor = oldEditor,
                    onGeometryChanged = { geometry, canUndo, canRedo, hasSelectedVertex ->
                        emitPolylineEdit(onInteraction, mapContext, geometry, canUndo, canRedo, hasSelectedVertex)
                    },
                )
                EditGeometryType.Polygon -> startSketch(
                    mode = SketchCreationMode.POLYGON,
                    editorKey = mapContext.buildEditKey(),
                    oldEditor = oldEditor,
                    onGeometryChanged = { geometry, canUndo, canRedo, hasSelectedVertex ->
                        emitPolygonEdit(onInteraction, mapContext, geometry, canUndo, canRedo, hasSelectedVertex)
                    },
                )
            }
            // If the same sketch is still running, the context's geometry is not applied, so a
            // context that carries the live sketch's own output does not replace the sketch.
            if (editor !== oldEditor.value) {
                // New sketch, restore geometry
                when (val geometry = mapContext.geometry) {
                    is SketchedEditGeometry -> {
                        if (geometry.json.isNotBlank()) {
                            // Saved geometry is restored only when the JSON is not blank and the
                            // editor is still empty, so a sketch that already has vertices is
                            // never overwritten.
                            if (sketchEditor.geometry.isEmpty) {
                                Logger.info(MAP_TAG, "Restore sketch editor add feature: ${geometry.json}")
                                sketchEditor.replaceGeometry(Geometry.fromJson(geometry.json))
                            }
                        }
                    }
                }
            }
        }

        is MeasureContext -> {
            when (mapContext.type) {
                MeasureType.PolyLine -> startSketch(
                    mode = SketchCreationMode.POLYLINE,
                    editorKey = mapContext.buildMeasureKey(),
                    oldEditor = oldEditor,
                    onGeometryChanged = { geometry, canUndo, canRedo, hasSelectedVertex ->
                        emitPolylineMeasure(onInteraction, mapContext, geometry, canUndo, canRedo, hasSelectedVertex)
                    },
                )
                MeasureType.Polygon -> startSketch(
                    mode = SketchCreationMode.POLYGON,
                    editorKey = mapContext.buildMeasureKey(),
                    oldEditor = oldEditor,
                    onGeometryChanged = { geometry, canUndo, canRedo, hasSelectedVertex ->
                        emitPolygonMeasure(onInteraction, mapContext, geometry, canUndo, canRedo, hasSelectedVertex)
                    },
                )
            }
            // This follows the same restore rule as edit contexts, using the measured result's
            // JSON.
            if (editor !== oldEditor.value) {
                // New sketch, restore geometry
                when (val geometry = mapContext.result) {
                    is MeasuredGeometry -> {
                        if (geometry.json.isNotBlank()) {
                            if (sketchEditor.geometry.isEmpty) {
                                Logger.info(MAP_TAG, "Restore sketch editor measuring: ${geometry.value}")
                                sketchEditor.replaceGeometry(Geometry.fromJson(geometry.json))
                            }
                        }
                    }
                }
            }
        }

        is SelectContext -> {
            when (mapContext.type) {
                // The key is built from the type, scope and operation, so a change in any of them
                // discards the running selection sketch and starts a new one.
                SelectionType.Polygon -> startSketch(
                    mode = SketchCreationMode.POLYGON,
                    editorKey = "select:${mapContext.type}:${mapContext.scope}:${mapContext.operation}",
                    oldEditor = oldEditor,
                    onGeometryChanged = { geometry, canUndo, canRedo, hasSelectedVertex ->
                        emitSelectionEdit(onInteraction, mapContext, geometry, canUndo, canRedo, hasSelectedVertex)
                    },
                )
            }

            if (editor !== oldEditor.value) {
                // New sketch, restore geometry
                when (val geometry = mapContext.result) {
                    is SketchedSelection -> {
                        if (geometry.json.isNotBlank()) {
                            // If the editor is null or already has geometry, the restore is
                            // skipped.
                            if (sketchEditor?.geometry?.isEmpty == true) {
                                Logger.info(MAP_TAG, "Restore sketch editor selecting: ${geometry.area}")
                                sketchEditor.replaceGeometry(Geometry.fromJson(geometry.json))
                            }
                        }
                    }
                }
            }
        }

        else -> {
            // Any other context ends sketching, clears the editor record and installs a click
            // handler that uses the sketch overlay.
            stopSketch(oldEditor)
            oldEditor.value = NoEditor
            installClickHandler(this, onInteraction, sketchOverlay, mapContext)
        }
    }
}
/**
 * A sketch whose mode and key both match the running one is left as it is. Otherwise the old
 * sketch is stopped, which removes its listeners and clears its geometry, and a new one starts
 * with its own listeners. Each listener compares its captured key with the current record, so a
 * listener from a replaced sketch emits nothing.
 */
private fun MapView.startSketch(
    mode: SketchCreationMode,
    editorKey: String,
    oldEditor: MutableStateFlow<EditorEvent>,
    onGeometryChanged: (Geometry, Boolean, Boolean, Boolean) -> Unit,
) {
    val oldEditorValue = oldEditor.value as? EditorSet
    if (sketchEditor.sketchCreationMode == mode && oldEditorValue?.editorKey == editorKey) {
        // Same sketch is already running
    } else {
        Logger.info(MAP_TAG, "Start sketch $mode")
        val sketchEditor = sketchEditor
        // This also sets the record to NoEditor until the new EditorSet is stored at the end.
        stopSketch(oldEditor)
        sketchEditor.start(mode)
        // In line and polygon modes, vertices can be dragged without selecting them first, and
        // whole parts cannot be selected. Point mode keeps the editor defaults.
        if (mode != SketchCreationMode.POINT) {
            sketchEditor.sketchEditConfiguration.isRequireSelectionBeforeDrag = false
            sketchEditor.sketchEditConfiguration.isAllowPartSelection = false
        }
        // Events with no geometry are ignored.
        val geometryListener = SketchGeometryChangedListener { event ->
            if (event != null && event.geometry != null) {
                Logger.info(MAP_TAG, "Geometry changed")
                val currentEditor = oldEditor.value as? EditorSet
                if (currentEditor?.editorKey == editorKey) {
                    onGeometryChanged(
                        event.geometry,
                        sketchEditor.canUndo(),
                        sketchEditor.canRedo(),
                        sketchEditor.selectedVertex != null,
                    )
                }
            }
        }
        // Selecting a vertex does not change the geometry, but it changes the selected-vertex
        // flag, so the current geometry is sent again with the new flag.
        val vertexListener = SelectedVertexChangedListener {
            val currentEditor = oldEditor.value as? EditorSet
            if (currentEditor?.editorKey == editorKey) {
                onGeometryChanged(
                    sketchEditor.geometry,
                    sketchEditor.canUndo(),
                    sketchEditor.canRedo(),
                    sketchEditor.selectedVertex != null,
                )
            }
        }
        sketchEditor.addSelectedVertexChangedListener(vertexListener)
        sketchEditor.addGeometryChangedListener(geometryListener)
        // The listeners are kept in the record so stopSketch can remove exactly these two.
        oldEditor.value = EditorSet(editorKey, geometryListener, vertexListener)
    }
}

/**
 * For a point, the last two values in SketchedEditGeometry both mean the same thing: whether the
 * sketch has a geometry.
 */
private fun emitPointEdit(
    onInteraction: (MapEvent) -> Unit,
    mapContext: EditContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    hasSelectedVertex: Boolean,
) {
    val json = geometry.toJson()
    onInteraction(
        MapContextUpdated(
            mapContext.copy(
                geometry = SketchedEditGeometry(json, canUndo, canRedo, !geometry.isEmpty, !geometry.isEmpty),
            ),
        ),
    )
}

private fun emitPolylineEdit(
    onInteraction: (MapEvent) -> Unit,
    mapContext: EditContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    hasSelectedVertex: Boolean,
) {
    val json = geometry.toJson()
    val hasGeometry = !geometry.isEmpty
    // The cast holds because this callback is registered only in POLYLINE mode. partsAsPoints
    // gives the vertices of all parts, and the flag needs at least two of them. For example, one
    // tap gives 1 point and false; a second tap gives 2 points and true.
    val partsAsPoints = (geometry as Polyline).parts.partsAsPoints
    onInteraction(
        MapContextUpdated(
            mapContext.copy(
                geometry = SketchedEditGeometry(
                    json,
                    canUndo,
                    canRedo,
                    hasGeometry,
                    partsAsPoints.count() > 1,
                    hasSelectedVertex,
                ),
            ),
        ),
    )
}

private fun emitPolygonEdit(
    onInteraction: (MapEvent) -> Unit,
    mapContext: EditContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    hasSelectedVertex: Boolean,
) {
    val json = geometry.toJson()
    val hasGeometry = !geometry.isEmpty
    // A polygon needs more than two vertices for this flag. For example, two taps give false and a
    // third tap gives true.
    val partsAsPoints = (geometry as Polygon).parts.partsAsPoints
    onInteraction(
        MapContextUpdated(
            mapContext.copy(
                geometry = SketchedEditGeometry(
                    json,
                    canUndo,
                    canRedo,
                    hasGeometry,
                    partsAsPoints.count() > 2,
                    hasSelectedVertex,
                ),
            ),
        ),
    )
}

private fun emitPolylineMeasure(
    onInteraction: (MapEvent) -> Unit,
    mapContext: MeasureContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    hasSelectedVertex: Boolean,
) {
    // GeometryEngine.length is a planar length in the units of the geometry's spatial reference.
    val length = GeometryEngine.length(geometry as Polyline)
    val json = geometry.toJson()
    onInteraction(
        MapContextUpdated(
            mapContext.copy(
                result = MeasuredGeometry(length, json, canUndo, canRedo, !geometry.isEmpty),
            ),
        ),
    )
}

private fun emitPolygonMeasure(
    onInteraction: (MapEvent) -> Unit,
    mapContext: MeasureContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    hasSelectedVertex: Boolean,
) {
    // GeometryEngine.area is a planar area in the squared units of the geometry's spatial
    // reference.
    val area = GeometryEngine.area(geometry as Polygon)
    val json = geometry.toJson()
    onInteraction(
        MapContextUpdated(
            mapContext.copy(
                result = MeasuredGeometry(area, json, canUndo, canRedo, !geometry.isEmpty),
            ),
        ),
    )
}

private fun emitSelectionEdit(
    onInteraction: (MapEvent) -> Unit,
    mapContext: SelectContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    hasSelectedVertex: Boolean,
) {
    // The polygon cast holds because selection sketches are started only in POLYGON mode. The
    // fourth constructor value is true once the parts together have three or more vertices.
    val area = GeometryEngine.area(geometry as Polygon)
    val json = geometry.toJson()
    // Total number of vertices over all parts
    val pointCount = geometry.parts.sumOf { part -> part.points.count() }
    onInteraction(
        MapContextUpdated(
            mapContext.copy(
                result = SketchedSelection(area, json, canUndo, pointCount > 2, hasGeometry = !geometry.isEmpty),
            ),
        ),
    )
}

/**
 * Any change to the feature id, layer, geometry type, source or edit session gives a new key, and
 * a new key makes startSketch throw away the current sketch. For template sources, the hash of the
 * template data is part of the key, so changed template data also restarts the sketch.
 */
private fun EditContext.buildEditKey(): String {
    val source = when (val source = feature.source) {
        is GlobalSource -> "global:${source.id}"
        is TemplateSource -> "template:${source.id}:${feature.templateData.hashCode()}"
    }
    return "edit:${featureId}:${feature.layerId}:${feature.geometryType}:$source:${editSession}"
}

/**
 * The key holds only the measure type. Switching between line and polygon restarts the sketch, but
 * any other change to the context keeps the running sketch.
 */
private fun MeasureContext.buildMeasureKey(): String {
    return "measure:${type}"
}

/**
 * The editor is touched only when the record holds an EditorSet. The listeners are removed before
 * stop and clearGeometry, so clearing the geometry does not send an empty result through them. The
 * record always ends as NoEditor.
 */
private fun MapView.stopSketch(oldEditor: MutableStateFlow<EditorEvent>) {
    val oldEditorValue = oldEditor.value
    if (oldEditorValue is EditorSet) {
        sketchEditor?.let { editor ->
            editor.removeGeometryChangedListener(oldEditorValue.geoChanged)
            editor.removeSelectedVertexChangedListener(oldEditorValue.vertexSelected)
            editor.stop()
            editor.clearGeometry()
        }
    }
    oldEditor.value = NoEditor
}


/**
 * Nothing happens when the view has no map. When layersDiffer reports a change, layers are
 * removed, added and reordered to match the UI list. Otherwise only the settings of layers with
 * matching names are updated.
 */
fun MapView.syncOperationalLayers(
    newUiLayers: OperationalLayers,
    arcGISLayers: Map<String, Layer>,
) {
    val operationalLayers = map?.operationalLayers ?: return
    val needFullUpdate = operationalLayers.layersDiffer(newUiLayers)
    val currentLayerIds =
        newUiLayers.layers.mapTo(mutableSetOf<String>()) { it.key }

    if (needFullUpdate) {
        // Counts the UI layers by class name for the log line, for example "A=2, B=1".
        val details = newUiLayers.layers
            .groupingBy { it::class.simpleName.orEmpty() }
            .eachCount()
            .entries.joinToString { (name, count) -> "$name=$count" }

        Logger.info(MAP_TAG, "Full layer update count=${newUiLayers.layers.size} new=${arcGISLayers.size} types=[$details]")
        // Layers whose source key is no longer in the UI list are removed, and their loading is
        // cancelled so it does not keep running after removal.
        operationalLayers.removeIf { layer ->
            val shouldCancel = layer.sourceKey() !in currentLayerIds
            if (shouldCancel) {
                layer.cancelLoad()
            }
            shouldCancel
        }

        // This map is built after the removals. If two layers share a source key, the later one
        // wins.
        val arcGisLayersByKey = operationalLayers.associateBy { layer -> layer.sourceKey() }

        newUiLayers.layers.forEachIndexed { index, uiLayer ->
            val existingLayer = arcGisLayersByKey[uiLayer.key]
            if (existingLayer == null) {
                // A ready-made layer from arcGISLayers is used first, and LayerFactory builds one
                // only when none is there. A failed load is only logged; the layer stays in the
                // list.
                val layer = arcGISLayers[uiLayer.key] ?: LayerFactory.createLayer(uiLayer)
                layer.addDoneLoadingListener {
                    if (layer.loadStatus != LoadStatus.LOADED) {
                        Logger.info(tag, "Failed to load operational layer: ${layer.name}", layer.loadError)
                    }
                }
                operationalLayers.add(index, layer)
                Logger.debug(MAP_TAG, "Adding layer: ${layer.name}")
            } else {
                if (existingLayer is FeatureLayer) {
                    existingLayer.definitionExpression = uiLayer.definitionExpression
                }
                existingLayer.applyLayerSettings(uiLayer)
                val currentArcGisIndex = operationalLayers.indexOf(existingLayer)
                if (currentArcGisIndex == index) {
                    Logger.debug(MAP_TAG, "Already in right index")
                } else {
                    // Layers are moved only toward the front. For example, with current layers
                    // [A,B,C] and UI order [C,A,B], index 0 moves C from 2 to 0, giving [C,A,B],
                    // and A and B are then already in place.
                    if (currentArcGisIndex < index) {
                        // Layers placed before the desired index are left where they are
                    } else {
                        operationalLayers.removeAt(currentArcGisIndex)
                        operationalLayers.add(index, existingLayer)
                        Logger.debug(MAP_TAG, "Replace with new index")
                    }
                }
            }
        }

        // A size mismatch is only logged; the list is left as it is.
        if (operationalLayers.size != newUiLayers.layers.size) {
            Logger.error(MAP_TAG, "arcGISOperationLayers != operationalLayersUi")
        }
    } else {
        // This lighter path matches layers by name, not by key. Layers with no UI entry of the
        // same name are left unchanged, and for duplicate UI names the last one wins.
        val layersBySource = newUiLayers.layers.associateBy { it.name }
        operationalLayers.forEach { layer ->
            layersBySource[layer.name]?.let { layerUi -> layer.applyLayerSettings(layerUi) }
        }
    }
}

private fun createTiledLayer(baseLayerUrl: String, maxScale: Double?): ArcGISTiledLayer {
    return ArcGISTiledLayer(baseLayerUrl).apply {
        maxScale?.let { this.maxScale = it }
    }
}

/**
 * When the URL is unchanged, only the max scale is updated and onLoaded is not called. When the
 * URL changes, onLoaded(false) is called at once, and after the new basemap loads it is called
 * again with the load result.
 */
fun MapView.setBasemap(
    baseLayerUrl: String,
    mapMaxScale: Double?,
    onLoaded: (Boolean) -> Unit,
) {
    // A null scale sets the map's maxScale to 0.0 instead of keeping the old value.
    map.maxScale = mapMaxScale ?: 0.0
    // Only the first base layer is compared, and only if it is an ArcGISTiledLayer. Any other kind
    // of layer counts as a changed URL, so the basemap is replaced.
    val tiled = map.basemap?.baseLayers?.firstOrNull() as? ArcGISTiledLayer
    if (tiled?.uri == baseLayerUrl) {
        // With the same URL and a null scale, the tiled layer keeps its own maxScale even though
        // the map's maxScale was reset above.
        if (mapMaxScale == null) return
        tiled?.maxScale = mapMaxScale
    } else {
        onLoaded(false)
        Logger.info(tag, "Base layer changed")
        val basemap = Basemap(createTiledLayer(baseLayerUrl, mapMaxScale))
        map.basemap = basemap
        map.basemap.addDoneLoadingListener {
            onLoaded(basemap.loadStatus == LoadStatus.LOADED)
        }
    }
}

/**
 * The MapLoaded event is sent before the onLoaded callback.
 */
private fun notifyLoaded(
    onInteraction: (MapEvent) -> Unit,
    onLoaded: (Boolean) -> Unit,
    loaded: Boolean,
) {
    onInteraction(MapLoaded(loaded))
    onLoaded(loaded)
    Logger.info(tag, if (loaded) "Map loaded" else "Map failed to load")
}

@Suppress("DuplicatedCode")
fun MapView.applyBackgroundGrid(backgroundGrid: BackgroundGridSettings) {
    val grid = BackgroundGrid()
    grid.gridLineColor = backgroundGrid.lineColor.toColor()
    grid.gridLineWidth = if (backgroundGrid.boldLines) 0.5f else 0.25f
    grid.color = backgroundGrid.color.toColor()
    this.backgroundGrid = grid
}

fun MapView.applyMapCommand(
    command: MapCommand,
    sketchOverlay: GraphicsOverlay,
) {
    // Before every command, the location display is started if it is not running. The camera does
    // not move here.
    goToCurrentLocation(animate = false)

    when (command) {
        is ZoomToExtent -> {
            GeometryRenderer.animateTo(this, LayerFactory.viewpointForExtent(command))
        }

        is ZoomToPoint -> {
            GeometryRenderer.animateTo(this, LayerFactory.viewpointForPoint(command))
        }

        is ZoomToFeature -> {
            GeometryRenderer.animateTo(this, LayerFactory.viewpointForFeature(command))
        }

        GoToCurrentLocation -> {
            goToCurrentLocation(animate = true)
        }

        is DrawGeometries -> {
            GeometryRenderer.drawGeometries(this, command.geometries, command.zoom, command.scale, sketchOverlay, command.selected)
        }
    }
}

/**
 * With animate set, the initial zoom scale becomes 800 and auto-pan switches to RECENTER. If a
 * last known location exists, the view is also centered on it at scale 800. Without animate, the
 * display is only started. Any exception is logged and swallowed.
 */
private fun MapView.goToCurrentLocation(animate: Boolean) {
    try {
        if (animate) {
            this.locationDisplay.initialZoomScale = 800.0
            recenterLocationDisplay()
        }
        if (!this.locationDisplay.isStarted) {
            this.locationDisplay.startAsync()
        }
        // An explicit last location is available only from an AppLocationDataSource. With any
        // other source, centering depends on the recenter mode alone.
        val location = (this.locationDisplay.locationDataSource as? AppLocationDataSource)?.lastLocation
        if (location != null) {
            if (animate) {
                this.setViewpointCenterAsync(location, 800.0)
            }
        }
    } catch (e: Exception) {
        Logger.info(MAP_TAG, "Go tu current location failed", e)
    }
}

fun MapView.zoomToCurrentLocation(prevLocation: Boolean, targetZoom: Int) {
    goToCurrentLocation(animate = true)
}

/**
 * A failure to set the auto-pan mode is logged at warn level and does not stop the caller.
 */
private fun MapView.recenterLocationDisplay() {
    try {
        locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.RECENTER
    } catch (e: Exception) {
        Logger.warn(MAP_TAG, "Failed to recenter camera display", e)
    }
}

fun clearOverlay(overlay: GraphicsOverlay) {
    overlay.graphics.clear()
}

/**
 * Returns true only when a visible callout was dismissed. When nothing is shown, it returns false
 * and changes nothing.
 */
fun MapView.dismissCallout(): Boolean {
    return if (callout.isVisible) {
        Logger.info(MAP_TAG, "Dismiss callOut")
        callout.dismiss()
        true
    } else {
        false
    }
}

/**
 * PLUS multiplies the scale by 0.8, which zooms in, and MINUS multiplies it by 1.2, which zooms
 * out. The two are not exact inverses: 10000 becomes 8000 and then 9600. All other keys go to the
 * view's interaction listener.
 */
private fun MapView.handleKeyPressed(
    event: KeyEvent,
) {
    when (event.code) {
        KeyCode.PLUS ->
            setViewpointScaleAsync(mapScale * 0.8)

        KeyCode.MINUS -> setViewpointScaleAsync(mapScale * 1.2)

        else -> {
            interactionListener.onKeyPressed(event)
            Logger.info(tag, "Key pressed: $event")
        }
    }
}

/**
 * Collects the host's [events] in [scope] on the JavaFX thread. An identify result is listed in the
 * callout at the identify marker in [identifyOverlay]; the item the user picks goes to [onEvent].
 */
fun MapView.collectArcGISEvents(
    scope: CoroutineScope,
    events: Flow<out ArcGISEvents>,
    lineSymbol: SimpleLineSymbol,
    markerOverlay: GraphicsOverlay,
    customOverlay: GraphicsOverlay,
    measureOverlay: GraphicsOverlay,
    identifyOverlay: GraphicsOverlay,
    editorOverlay: GraphicsOverlay,
    sketchOverlay: GraphicsOverlay,
    onEvent: (MapEvent) -> Unit,
) {
    scope.launch(FxThreadDispatcher.instance) {
        events.collect { event ->
            when (event) {
                is ArcGISEvents.IdentifyResult -> {
                    // return@collect skips only this event, and collection continues. The marker
                    // must be the first graphic in identifyOverlay and must be a Point; otherwise
                    // the result is dropped.
                    val marker = identifyOverlay.graphics.firstOrNull()?.geometry as? Point ?: return@collect
                    val resultView = callout.customView as? IdentifyResultView ?: return@collect
                    callout.showCalloutAt(marker)
                    // When the user picks an item, the callout is dismissed before the item is
                    // passed on.
                    resultView.show(event) { item ->
                        dismissCallout()
                        onEvent(item)
                    }
                }
            }
        }
    }
}

/** Applies the user's map settings to the view. */
fun MapView.applyMapSettings(setting: ArcGISSetting) {
    // This can show the attribution text that bindMapView hid.
    isAttributionTextVisible = setting.showAttribution
    locationDisplay.isShowAccuracy = setting.showLocationAccuracy
}
