/*
 * Sets up an ArcGIS Runtime MapView and keeps it in step with the app's map model. initMapView
 * builds the map, the graphics overlays, the sketch editor and the listeners, which send MapEvents
 * back through handleUiAction. updateMapContext switches the shared SketchEditor between editing,
 * measuring and selecting. It tracks the active sketch in a MutableStateFlow holding either
 * EditorSet (key plus listeners) or NoEditor. The sketch callbacks turn each geometry change into
 * a MapContextUpdated that carries the sketch as JSON. The remaining functions sync operational
 * layers, the basemap, the background grid, the location display and the callout.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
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
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.SelectedVertexChangedListener
import com.esri.arcgisruntime.mapping.view.SketchCreationMode
import com.esri.arcgisruntime.mapping.view.SketchEditor
import com.esri.arcgisruntime.mapping.view.SketchGeometryChangedListener
import com.esri.arcgisruntime.mapping.view.SketchStyle
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol

import javafx.event.EventHandler
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.paint.Color

import kotlinx.coroutines.flow.MutableStateFlow

import no.callelor.arcgis.jvm.location.AppLocationDataSource
import no.callelor.arcgis.jvm.map.GeometryRenderer
import no.callelor.common.Logger
import no.callelor.common.model.map.AutoPanModeChanged
import no.callelor.common.model.map.BackgroundGridSettings
import no.callelor.common.model.map.DrawGeometries
import no.callelor.common.model.map.EditContext
import no.callelor.common.model.map.EditGeometryType
import no.callelor.common.model.map.GlobalSource
import no.callelor.common.model.map.GoToCurrentLocation
import no.callelor.common.model.map.MapAutoPanMode
import no.callelor.common.model.map.MapContext
import no.callelor.common.model.map.MapCommand
import no.callelor.common.model.map.MapConfig
import no.callelor.common.model.map.MapContextUpdated
import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.MapLoaded
import no.callelor.common.model.map.MapRotationChanged
import no.callelor.common.model.map.MeasureContext
import no.callelor.common.model.map.MeasuredGeometry
import no.callelor.common.model.map.MeasureType
import no.callelor.common.model.map.NoRotation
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

internal val TAG = "MapView"

/**
 * One style object at file level, so every editor set up by initMapView uses these same symbols.
 * Vertices are 24 px blue at 40% alpha and mid-vertices are 16 px white at 60% alpha, both with a
 * 1 px white outline. The selected symbols reuse the unselected ones, so a selected vertex looks
 * the same as any other.
 */
private val sketchStyle = SketchStyle().apply {
    val midVertexSymbol = SimpleMarkerSymbol(
        SimpleMarkerSymbol.Style.CIRCLE,
        Color(1.0, 1.0, 1.0, 0.6),
        16.0f
    )
    val outline = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, Color.WHITE, 1.0f)
    midVertexSymbol.setOutline(outline)
    setMidVertexSymbol(midVertexSymbol)
    setSelectedMidVertexSymbol(midVertexSymbol)
    val vertexSymbol = SimpleMarkerSymbol(
        SimpleMarkerSymbol.Style.CIRCLE,
        Color(0.0, 0.0, 1.0, 0.4),
        24.0f
    )
    vertexSymbol.setOutline(outline)
    setVertexSymbol(vertexSymbol)
    setSelectedVertexSymbol(vertexSymbol)
}

/**
 * Must run before the other functions here: they read mapView.sketchEditor and mapView.map, which
 * are assigned only here. Load results go out both as a MapLoaded event and through
 * updateIsMapLoaded.
 */
internal fun initMapView(
    mapView: MapView,
    initialOperationalLayerConfig: MapConfig,
    handleUiAction: (MapEvent) -> Unit,
    gridOverlay: GraphicsOverlay,
    locationOverlay: GraphicsOverlay,
    userDrawingOverlay: GraphicsOverlay,
    geometryOverlay: GraphicsOverlay,
    measuringOverlay: GraphicsOverlay,
    selectionOverlay: GraphicsOverlay,
    updateIsMapLoaded: (Boolean) -> Unit
) {
    mapView.sketchEditor = SketchEditor().also { sketchEditor ->
        sketchEditor.sketchStyle = sketchStyle
    }
    // Clearing first means a repeat call replaces the overlay list instead of adding the same
    // overlays a second time.
    mapView.graphicsOverlays.apply {
        clear()
        add(gridOverlay)
        add(locationOverlay)
        add(userDrawingOverlay)
        add(measuringOverlay)
        add(selectionOverlay)
        add(geometryOverlay)
    }
    mapView.isAttributionTextVisible = false
    installClickHandler(
        mapView,
        handleUiAction,
        geometryOverlay,
        initialOperationalLayerConfig.mapContext
    )
    mapView.callout.customView = IdentifyResultView()
    // The base map's maxScale is set on the tiled layer inside createTiledLayer and again on the
    // map in apply, but only when it is not null.
    mapView.map = ArcGISMap(
        Basemap(
            createTiledLayer(
                initialOperationalLayerConfig.baseMap.url,
                initialOperationalLayerConfig.baseMap.maxScale
            )
        )
    ).apply {
        initialOperationalLayerConfig.baseMap.maxScale?.let { maxScale = it }
    }
    // Replaces the view's key handler, so zooming by key is handled here and every other key is
    // passed on by hand.
    mapView.onKeyPressed = EventHandler<KeyEvent> { event ->
        when (event.code) {
            // Scale is a denominator, so multiplying by 0.8 zooms in: 10000 becomes 8000. PLUS and
            // then MINUS gives 9600, not 10000, because 0.8 × 1.2 = 0.96.
            KeyCode.PLUS -> mapView.setViewpointScaleAsync(mapView.mapScale * 0.8)
            KeyCode.MINUS -> mapView.setViewpointScaleAsync(mapView.mapScale * 1.2)
            else -> {
                // Keys other than plus and minus still reach the view's interaction listener, so
                // those keys keep the handling they had before this handler replaced it.
                mapView.interactionListener.onKeyPressed(event)
                Logger.debug(TAG, "Key pressed: $event")
            }
        }
    }
    val map = mapView.map
    // Runs once loading ends, whether it succeeded or failed. A failed load reports
    // MapLoaded(false) and updateIsMapLoaded(false) instead of staying silent.
    map.addDoneLoadingListener {
        val loaded = map.loadStatus == LoadStatus.LOADED
        handleUiAction(MapLoaded(loaded))
        updateIsMapLoaded(loaded)
        Logger.debug(TAG, if (loaded) "Map loaded" else "Map failed to load")
    }
    // Only logs each load status change; it does not affect any state.
    mapView.map.loadStatusProperty().addListener { _, _, newValue ->
        Logger.info(TAG, "ArcGIS load status: $newValue")
    }
    // -1.0 is a sentinel that no truncated rotation equals, so the first non-zero rotation after a
    // reset is always reported.
    var lastRotation = -1.0
    mapView.mapRotationProperty().addListener { _, _, newValue ->
        if (newValue == 0.0) {
            lastRotation = -1.0
            handleUiAction(
                MapRotationChanged(NoRotation)
            )
        } else {
            // Only whole degrees are reported
            val rotation = newValue.toInt().toDouble()
            // Truncating to whole degrees cuts down events while the user rotates: 45.7 and then
            // 45.2 both become 45.0, so only the first sends MapRotationChanged. A rotation of
            // exactly 0.0 always sends NoRotation and resets the sentinel.
            if (rotation != lastRotation) {
                lastRotation = rotation
                handleUiAction(MapRotationChanged(Rotation(lastRotation.toFloat())))
            }
        }
    }
    // This listener fires only on changes, so the line after it sends the starting mode once.
    mapView.locationDisplay.addAutoPanModeChangedListener { autoPanModeChangedEvent ->
        handleUiAction(AutoPanModeChanged(autoPanModeChangedEvent.autoPanMode.toAutoPanMode()))
    }
    handleUiAction(AutoPanModeChanged(mapView.locationDisplay.autoPanMode.toAutoPanMode()))
}

/**
 * COMPASS_NAVIGATION and NAVIGATION both map to Navigation, so the model cannot tell them apart.
 */
private fun LocationDisplay.AutoPanMode.toAutoPanMode(): MapAutoPanMode = when (this) {
    LocationDisplay.AutoPanMode.OFF -> MapAutoPanMode.Off
    LocationDisplay.AutoPanMode.RECENTER -> MapAutoPanMode.Recenter
    LocationDisplay.AutoPanMode.NAVIGATION -> MapAutoPanMode.Navigation
    LocationDisplay.AutoPanMode.COMPASS_NAVIGATION -> MapAutoPanMode.Navigation
}

/**
 * Reads the Int as packed ARGB. For example, 0x80FF0000 gives R = 1.0, G = 0.0, B = 0.0 and A =
 * 128/255 ≈ 0.502. ushr is used for alpha because with shr the set sign bit would give a negative
 * value.
 */
private fun Int.toColor(): Color = Color(
    ((this shr 16) and 0xFF) / 255.0, // R
    ((this shr 8) and 0xFF) / 255.0, // G
    (this and 0xFF) / 255.0, // B
    (this ushr 24) / 255.0 // A
)


/**
 * Each context branch starts or keeps a sketch, then may replay a stored draft. Any other context
 * stops sketching and reinstalls the click handler for that context.
 */
internal fun updateMapContext(
    mapView: MapView,
    mapContext: MapContext,
    geometryOverlay: GraphicsOverlay,
    sketchEditState: MutableStateFlow<EditorEvent>,
    handleUiAction: (MapEvent) -> Unit
) {
    Logger.debug("MAP_ARCGIS", "Update map context $mapContext")
    // Saved before startSketch runs, so the reference checks below can tell whether a new
    // EditorSet was just installed.
    val startSketchState = sketchEditState.value
    when (mapContext) {
        is EditContext -> {
            // An EditContext that forbids editing stops any sketch in progress and skips the draft
            // restore.
            if (!mapContext.canEdit) {
                Logger.debug("MAP_ARCGIS", "Can not edit Geometry")
                stopSketch(mapView, sketchEditState)
                return
            }
            when (mapContext.feature.geometryType) {
                EditGeometryType.Polygon -> startSketch(
                    mapView,
                    SketchCreationMode.POLYGON,
                    sketchEditKey(mapContext),
                    sketchEditState
                ) { geometry, canUndo, canRedo, canRemove ->
                    polygonSketchDone(
                        handleUiAction,
                        mapContext,
                        geometry,
                        canUndo,
                        canRedo,
                        canRemove
                    )
                }
                EditGeometryType.PolyLine -> startSketch(
                    mapView,
                    SketchCreationMode.POLYLINE,
                    sketchEditKey(mapContext),
                    sketchEditState
                ) { geometry, canUndo, canRedo, canRemove ->
                    polylineSketchDone(
                        handleUiAction,
                        mapContext,
                        geometry,
                        canUndo,
                        canRedo,
                        canRemove
                    )
                }
                EditGeometryType.Point -> startSketch(
                    mapView,
                    SketchCreationMode.POINT,
                    sketchEditKey(mapContext),
                    sketchEditState
                ) { geometry, canUndo, canRedo, canRemove ->
                    pointSketchDone(
                        handleUiAction,
                        mapContext,
                        geometry,
                        canUndo,
                        canRedo,
                        canRemove
                    )
                }
            }
            // startSketch replaces the state object only when it really restarts, and a restart
            // clears the geometry. The stored draft JSON is replayed only then, and only into an
            // empty editor, so a running sketch is never overwritten.
            if (startSketchState !== sketchEditState.value) {
                val dataInDraft = mapContext.geometry
                if (dataInDraft is SketchedEditGeometry && dataInDraft.json.isNotBlank() && mapView.sketchEditor.geometry.isEmpty) {
                    Logger.debug("MAP_ARCGIS", "Restore sketch editor add feature: ${dataInDraft.json}")
                    mapView.sketchEditor.replaceGeometry(Geometry.fromJson(dataInDraft.json))
                }
            }

        }
        is MeasureContext -> {
            when (mapContext.type) {
                MeasureType.PolyLine -> startSketch(
                    mapView,
                    SketchCreationMode.POLYLINE,
                    measureKey(mapContext),
                    sketchEditState
                ) { geometry, canUndo, canRedo, canRemove ->
                    measureLineDone(
                        handleUiAction,
                        mapContext,
                        geometry,
                        canUndo,
                        canRedo,
                        canRemove
                    )
                }
                MeasureType.Polygon -> startSketch(
                    mapView,
                    SketchCreationMode.POLYGON,
                    measureKey(mapContext),
                    sketchEditState
                ) { geometry, canUndo, canRedo, canRemove ->
                    measureAreaDone(handleUiAction, mapContext, geometry, canUndo, canRedo, canRemove)
                }
            }
            // Same rule as for editing: the stored measurement geometry is restored only after a
            // fresh start and only into an empty editor.
            if (startSketchState !== sketchEditState.value) {
                val data = mapContext.result
                if (data is MeasuredGeometry && data.json.isNotBlank() && mapView.sketchEditor.geometry.isEmpty) {
                    Logger.debug("MAP_ARCGIS", "Restore sketch editor measuring: ${data.value}")
                    mapView.sketchEditor.replaceGeometry(Geometry.fromJson(data.json))
                }
            }
        }
        is SelectContext -> {
            when (mapContext.type) {
                SelectionType.Polygon -> startSketch(
                    mapView,
                    SketchCreationMode.POLYGON,
                    "select:${mapContext.type}:${mapContext.scope}:${mapContext.operation}",
                    sketchEditState
                ) { geometry, canUndo, canRedo, canRemove ->
                    selectionDone(
                        handleUiAction,
                        mapContext,
                        geometry,
                        canUndo,
                        canRedo,
                        canRemove
                    )
                }
            }
            // Selection sketches restore the same way. The key includes type, scope and operation,
            // so changing any of them starts a new polygon.
            if (startSketchState !== sketchEditState.value) {
                val data = mapContext.result
                if (data is SketchedSelection && data.json.isNotBlank() && mapView.sketchEditor?.geometry?.isEmpty == true) {
                    Logger.debug("MAP_ARCGIS", "Restore sketch editor selecting: ${data.area}")
                    mapView.sketchEditor.replaceGeometry(Geometry.fromJson(data.json))
                }
            }
        }
        else -> {
            // Stops sketching, resets the state to NoEditor and reinstalls the click handler for
            // the new context.
            stopSketch(mapView, sketchEditState)
            sketchEditState.value = NoEditor
            installClickHandler(mapView, handleUiAction, geometryOverlay, mapContext)
        }
    }
}

/**
 * Idempotent for an unchanged request: if the editor already runs this creation mode under this
 * key, the call does nothing and the sketch and its listeners are kept.
 */
private fun startSketch(
    mapView: MapView,
    sketchCreationMode: SketchCreationMode,
    key: String,
    sketchEditState: MutableStateFlow<EditorEvent>,
    callback: (Geometry, Boolean, Boolean, Boolean) -> Unit
) {
    val startSketchState = sketchEditState.value as? EditorSet
    // Restarts when the mode differs or the stored key differs. The stored key is null when the
    // state is not an EditorSet, so the first call after NoEditor always starts a sketch.
    if (mapView.sketchEditor.sketchCreationMode != sketchCreationMode || startSketchState?.editorKey != key) {
        Logger.debug("MAP_ARCGIS", "Start sketch $sketchCreationMode")
        val sketchEditor = mapView.sketchEditor
        // stopSketch removes the previous listeners and clears the geometry before start, so
        // callbacks from the previous sketch cannot reach the new one.
        stopSketch(mapView, sketchEditState)
        sketchEditor.start(sketchCreationMode)
        // Point sketches keep the editor's default drag and part-selection settings. Lines and
        // polygons let a vertex be dragged without selecting it first and turn off whole-part
        // selection.
        if (sketchCreationMode != SketchCreationMode.POINT) {
            sketchEditor.sketchEditConfiguration.setRequireSelectionBeforeDrag(false)
            sketchEditor.sketchEditConfiguration.setAllowPartSelection(false)
        }
        // Forwards each change with undo and redo availability. The last argument is true only
        // while a vertex is selected.
        val geometryListener = SketchGeometryChangedListener { event ->
            event?.geometry?.let { geometry ->
                Logger.debug("MAP_ARCGIS", "Geometry changed")
                // The state is set to EditorSet only after both listeners are added. An event
                // fired in between sees NoEditor, or a different key, and is dropped.
                if ((sketchEditState.value as? EditorSet)?.editorKey == key) {
                    callback.invoke(
                        geometry,
                        sketchEditor.canUndo(),
                        sketchEditor.canRedo(),
                        sketchEditor.selectedVertex != null
                    )
                }
            }
        }
        // A vertex selection change does not change the geometry. The callback still re-sends the
        // current geometry so the remove flag follows the selection.
        val vertexListener = SelectedVertexChangedListener { _ ->
            if ((sketchEditState.value as? EditorSet)?.editorKey == key) {
                callback.invoke(
                    sketchEditor.geometry,
                    sketchEditor.canUndo(),
                    sketchEditor.canRedo(),
                    sketchEditor.selectedVertex != null
                )
            }
        }
        sketchEditor.addSelectedVertexChangedListener(vertexListener)
        sketchEditor.addGeometryChangedListener(geometryListener)
        // The listener references are stored in the state so that stopSketch can later remove
        // exactly these instances.
        sketchEditState.value = (
            EditorSet(
                key,
                geometryListener,
                vertexListener
            )
        )
    }
}

/**
 * Builds the restart key for an edit sketch from the feature id, layer, geometry type, data source
 * and edit session. Changing any of them starts a new sketch.
 */
private fun sketchEditKey(mapContext: EditContext): String {
    // For a template source, the hash of templateData is part of the key, so changing the template
    // data restarts the sketch. A null templateData counts as 0.
    val sketchDataSource = when (val dataSource = mapContext.feature.source) {
        is GlobalSource ->
            "global:${dataSource.id}"
        is TemplateSource -> "template:${dataSource.id}:${mapContext.feature.templateData?.hashCode() ?: 0}"
    }
    return "edit:${mapContext.featureId}:${mapContext.feature.layerId}:${mapContext.feature.geometryType}:${sketchDataSource}:${mapContext.editSession}"
}

/**
 * Only the measure type goes into the key. Switching between line and area restarts the sketch,
 * and repeating the same type keeps the sketch in progress.
 */
private fun measureKey(mapContext: MeasureContext): String {
    return "measure:${mapContext.type}"
}

/**
 * Also safe to call when nothing is running: in that case it only writes NoEditor.
 */
private fun stopSketch(mapView: MapView, sketchEditState: MutableStateFlow<EditorEvent>) {
    val state = sketchEditState.value
    // Listeners are removed before stop() and clearGeometry(), so clearing the geometry does not
    // fire the callbacks.
    if (state is EditorSet) {
        mapView.sketchEditor?.apply {
            removeGeometryChangedListener(state.geoChanged)
            removeSelectedVertexChangedListener(state.vertexSelected)
            stop()
            clearGeometry()
        }
    }
    sketchEditState.value = NoEditor
}

/**
 * Makes the map's operational layers match config. A full path runs when the lists differ;
 * otherwise only the settings of existing layers are updated.
 */
internal fun syncOperationalLayers(mapView: MapView, config: OperationalLayers, newLayers: Map<String, Layer>) {
    // Does nothing when the view has no map yet.
    val arcGISOperationLayers = mapView.map?.operationalLayers ?: return
    if (arcGISOperationLayers.layersDiffer(config)) {
        // Full update: remove stale layers, add new ones and reorder, reusing existing instances
        val keys = config.layers.map { it.key }.toSet()
        val operationalLayersUi = config.layers
        Logger.debug(
            "MAP_ARCGIS",
            "Full layer update count=${operationalLayersUi.size} new=${newLayers.size} types=[${
                operationalLayersUi.groupingBy { it::class.simpleName ?: "Unknown" }.eachCount()
                    .entries.joinToString { (key, value) -> "$key=$value" }
            }]"
        )
        // Drops every layer whose source key is not in config and cancels its load, so a removed
        // layer does not go on loading.
        arcGISOperationLayers.removeIf { layer ->
            keys.contains(layer.sourceKey()).not().also {
                if (it) {
                    layer.cancelLoad()
                }
            }
        }
        // Worked case: config [A, B, C] and map [C, A]. A is at 1 and moves to 0, giving [A, C]. B
        // is missing and is inserted at 1, giving [A, B, C]. C is then already at 2.
        val layersIndexed = arcGISOperationLayers.associateBy { it.sourceKey() }
        // Layers are placed in config order, so every index below the current one already holds
        // its final layer.
        operationalLayersUi.forEachIndexed { index, uiLayer ->
            val layer: Layer = layersIndexed[uiLayer.key] ?: run {
                (newLayers[uiLayer.key] ?: LayerFactory.createLayer(uiLayer)).apply {
                    addDoneLoadingListener {
                        if (loadStatus != LoadStatus.LOADED) {
                            Logger.info(TAG, "Failed to load operational layer: ${name}", loadError)
                        }
                    }
                    arcGISOperationLayers.add(index, this)
                    Logger.debug("MAP_ARCGIS", "Adding layer: $name")
                }
                // A newly inserted layer skips the settings block below, so only reused layers get
                // the definition expression and applyLayerSettings here.
                return@forEachIndexed
            }
            layer.apply {
                if (this is FeatureLayer) {
                    setDefinitionExpression(uiLayer.definitionExpression)
                }
                applyLayerSettings(uiLayer)
                // Only a layer found later than its target index is moved. It is removed and
                // re-inserted at the target index, which shifts the layers in between one place
                // later.
                arcGISOperationLayers.indexOf(layer).let { currentIndex ->
                    when {
                        currentIndex == index -> {
                            Logger.debug("MAP_ARCGIS", "Already in right index")
                        }
                        currentIndex < index -> {
                        }
                        else -> {
                            arcGISOperationLayers.removeAt(currentIndex)
                            arcGISOperationLayers.add(index, layer)
                            Logger.debug("MAP_ARCGIS", "Replace with new index")
                        }
                    }
                }
            }
        }
        // After the loop both lists should have the same size; a mismatch is only logged.
        if (arcGISOperationLayers.size != operationalLayersUi.size) {
            Logger.error("MAP_ARCGIS", "arcGISOperationLayers != operationalLayersUi")
        }
    } else {
        // Only update state of the existing layers, keep original instances
        val operationalLayersUi = config.layers
        // The light path matches layers by name, not by source key. Map layers with no config
        // entry of the same name are left untouched.
        operationalLayersUi.associateBy { it.name }.let { operationalLayers ->
            arcGISOperationLayers.forEach { arcGISLayer ->
                operationalLayers[arcGISLayer.name]?.let { arcGISLayer.applyLayerSettings(it) }
            }
        }
    }
}

private fun createTiledLayer(uri: String, maxScale: Double?): ArcGISTiledLayer {
    return ArcGISTiledLayer(uri).apply {
        maxScale?.let { this.maxScale = it }
    }
}

/**
 * Replaces the basemap only when the URL of its first base layer changes. Otherwise it keeps the
 * layer and updates only maxScale.
 */
internal fun setBasemap(
    mapView: MapView,
    uri: String,
    maxScale: Double?,
    updateIsMapLoaded: (Boolean) -> Unit
) {
    // A null maxScale writes 0.0 to the map.
    mapView.map.maxScale = maxScale ?: 0.0
    val tiledLayer = mapView.map.basemap?.baseLayers?.firstOrNull() as? ArcGISTiledLayer
    // When the first base layer is not an ArcGISTiledLayer, tiledLayer is null, the check is true,
    // and the basemap is rebuilt.
    if (tiledLayer?.uri != uri) {
        // Reports not-loaded first; the new basemap's load listener then reports the result.
        updateIsMapLoaded(false)
        Logger.debug(TAG, "Base layer changed")
        mapView.map.basemap = Basemap(createTiledLayer(uri, maxScale)).apply {
            addDoneLoadingListener {
                updateIsMapLoaded(loadStatus == LoadStatus.LOADED)
            }
        }
    } else {
        maxScale?.let { tiledLayer?.maxScale = it }
    }
}

internal fun setBackgroundGrid(mapView: MapView, gridStyle: BackgroundGridSettings) {
    mapView.backgroundGrid = BackgroundGrid().apply {
        gridLineColor = gridStyle.lineColor.toColor()
        // Bold lines are twice as wide: 0.5 instead of 0.25.
        gridLineWidth = if (gridStyle.boldLines) {
            0.5f
        } else {
            0.25f
        }
        color = gridStyle.color.toColor()
    }
}

/**
 * Each command first makes sure location display is running. Zoom commands animate to a viewpoint
 * from LayerFactory, and DrawGeometries renders into geometryOverlay.
 */
internal fun applyMapState(
    mapView: MapView,
    mapState: MapCommand,
    geometryOverlay: GraphicsOverlay
) {
    // Called with false, this only starts location display if needed and does not move the camera.
    moveToLocation(mapView, false)
    when (mapState) {
        GoToCurrentLocation -> moveToLocation(mapView, true)
        is ZoomToFeature -> GeometryRenderer.animateViewpoint(mapView, LayerFactory.viewpointForFeature(mapState))
        is ZoomToPoint -> GeometryRenderer.animateViewpoint(mapView, LayerFactory.viewpointForPoint(mapState))
        is ZoomToExtent -> GeometryRenderer.animateViewpoint(mapView, LayerFactory.viewpointForExtent(mapState))
        is DrawGeometries -> GeometryRenderer.renderGeometries(
            mapView,
            mapState.geometries,
            mapState.zoom,
            mapState.scale,
            geometryOverlay,
            mapState.selected,
        )
    }
}

/**
 * When moveToLocation is true, sets the zoom scale to 800 and turns on RECENTER auto-pan. It then
 * starts the display if needed and centers on the last known location when AppLocationDataSource
 * has one. Any exception is logged and swallowed, so callers never see a failure.
 */
private fun moveToLocation(
    mapView: MapView,
    moveToLocation: Boolean
) {
    try {
        if (moveToLocation) {
            mapView.locationDisplay.setInitialZoomScale(800.0)
            recenterCamera(mapView)
        }
        if (!mapView.locationDisplay.isStarted) {
            mapView.locationDisplay.startAsync()
        }
        (mapView.locationDisplay.locationDataSource as? AppLocationDataSource)?.lastLocation?.let { location ->
            if (moveToLocation) {
                // Centers at once on the last known fix at scale 800. When there is no fix yet,
                // the camera follows only through RECENTER.
                mapView.setViewpointCenterAsync(location, 800.0)
            }
        }
    } catch (e: Exception) {
        Logger.info("MAP_ARCGIS", "Go tu current location failed", e)
    }
}

/**
 * Same as moveToLocation; accuracy is not read.
 */
internal fun showCurrentLocation(
    mapView: MapView,
    moveToLocation: Boolean,
    accuracy: Int
) {
    moveToLocation(mapView, moveToLocation)
}

/**
 * Catches its own exception, so a failure to switch auto-pan mode is logged and the rest of
 * moveToLocation still runs.
 */
private fun recenterCamera(mapView: MapView) {
    try {
        mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.RECENTER
    } catch (e: Exception) {
        Logger.warn("MAP_ARCGIS", "Failed to recenter camera display", e)
    }
}

/**
 * Returns true only when a visible callout was dismissed, so the caller knows whether this call
 * handled anything.
 */
internal fun dismissCallout(mapView: MapView): Boolean {
    return if (mapView.callout.isVisible) {
        Logger.debug("MAP_ARCGIS", "Dismiss callOut")
        mapView.callout.dismiss()
        true
    } else {
        false
    }
}

/**
 * Point sketch callback. The cast holds because this callback is only created in the Point branch
 * of an EditContext. canRemove is ignored and !geometry.isEmpty is passed for both flags after the
 * redo flag.
 */
private fun pointSketchDone(
    handleUiAction: (MapEvent) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as EditContext).let {
        handleUiAction(
            MapContextUpdated(
                it.copy(
                    geometry = SketchedEditGeometry(
                        geometry.toJson(),
                        canUndo,
                        canRedo,
                        !geometry.isEmpty,
                        !geometry.isEmpty
                    )
                )
            )
        )
    }
}


/**
 * Polyline sketch callback. The casts hold because this callback is only registered for POLYLINE
 * edit sketches.
 */
private fun polylineSketchDone(
    handleUiAction: (MapEvent) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as EditContext).let {
        // partsAsPoints counts every vertex across all parts. The flag after !geometry.isEmpty is
        // true from two vertices on: 1 vertex gives false and 2 give true.
        handleUiAction(
            MapContextUpdated(
                it.copy(
                    geometry = SketchedEditGeometry(
                        geometry.toJson(),
                        canUndo,
                        canRedo,
                        !geometry.isEmpty,
                        (geometry as Polyline).parts.partsAsPoints.count() > 1,
                        canRemove
                    )
                )
            )
        )
    }
}

/**
 * Polygon sketch callback, used only with POLYGON edit sketches, so both casts hold.
 */
private fun polygonSketchDone(
    handleUiAction: (MapEvent) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as EditContext).let {
        // Same as the polyline case, but the flag needs at least three vertices: 2 give false and
        // 3 give true.
        handleUiAction(
            MapContextUpdated(
                it.copy(
                    geometry = SketchedEditGeometry(
                        geometry.toJson(),
                        canUndo,
                        canRedo,
                        !geometry.isEmpty,
                        (geometry as Polygon).parts.partsAsPoints.count() > 2,
                        canRemove
                    )
                )
            )
        )
    }
}

/**
 * Measure-line callback, used only for MeasureType.PolyLine sketches. The JSON is kept so
 * updateMapContext can restore the line later.
 */
private fun measureLineDone(
    handleUiAction: (MapEvent) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as MeasureContext).let {
        // GeometryEngine.length gives a planar length in the units of the geometry's spatial
        // reference.
        val length = GeometryEngine.length(geometry as Polyline)
        handleUiAction(
            MapContextUpdated(
                it.copy(
                    result = MeasuredGeometry(
                        length,
                        geometry.toJson(),
                        canUndo,
                        canRedo,
                        !geometry.isEmpty
                    )
                )
            )
        )
    }
}

/**
 * Measure-area callback, used only for MeasureType.Polygon sketches. It reports the planar area
 * from GeometryEngine.area together with the polygon JSON.
 */
private fun measureAreaDone(
    handleUiAction: (MapEvent) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as MeasureContext).let {
        val area = GeometryEngine.area(geometry as Polygon)
        handleUiAction(
            MapContextUpdated(
                it.copy(
                    result = MeasuredGeometry(
                        area,
                        geometry.toJson(),
                        canUndo,
                        canRedo,
                        !geometry.isEmpty
                    )
                )
            )
        )
    }
}

/**
 * Selection callback, used only for SelectionType.Polygon sketches. It reports the area, the JSON
 * and the undo state.
 */
private fun selectionDone(
    handleUiAction: (MapEvent) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as SelectContext).let {
        val area = GeometryEngine.area(geometry as Polygon)
        // The fourth argument sums the points over all parts and is true from three points on, so
        // a two-point sketch gives false. hasGeometry is true once the sketch has any geometry.
        handleUiAction(
            MapContextUpdated(
                it.copy(
                    result = SketchedSelection(
                        area,
                        geometry.toJson(),
                        canUndo,
                        geometry.parts.sumOf { part ->
                            part.points.count()
                        } > 2,
                        hasGeometry = !geometry.isEmpty
                    )
                )
            )
        )
    }
}
