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

import kotlinx.coroutines.a.bm

import no.callelor.arcgis.jvm.location.AppLocationDataSource
import no.callelor.arcgis.jvm.map.GeometryRenderer
import no.callelor.common.Log
import no.callelor.common.model.map.AutoPanModeChanged
import no.callelor.common.model.map.BackgroundGridStyle
import no.callelor.common.model.map.EditDraftGeometry
import no.callelor.common.model.map.EditGeometryContext
import no.callelor.common.model.map.FollowLocation
import no.callelor.common.model.map.GlobalDataSource
import no.callelor.common.model.map.MapAutoPanMode
import no.callelor.common.model.map.MapContext
import no.callelor.common.model.map.MapContextChanged
import no.callelor.common.model.map.MapInitialState
import no.callelor.common.model.map.MapLoadedChanged
import no.callelor.common.model.map.MapRotationChanged
import no.callelor.common.model.map.MapState
import no.callelor.common.model.map.MapUiAction
import no.callelor.common.model.map.MeasureContext
import no.callelor.common.model.map.MeasureGeometry
import no.callelor.common.model.map.MeasureType
import no.callelor.common.model.map.NoRotation
import no.callelor.common.model.map.OperationalLayerConfig
import no.callelor.common.model.map.RotationDegrees
import no.callelor.common.model.map.SelectContext
import no.callelor.common.model.map.SelectGeometry
import no.callelor.common.model.map.SelectType
import no.callelor.common.model.map.SketchGeometryType
import no.callelor.common.model.map.TemplateDataSource
import no.callelor.common.model.map.ZoomToExtent
import no.callelor.common.model.map.ZoomToFeature
import no.callelor.common.model.map.ZoomToGeometry
import no.callelor.common.model.map.ZoomToPoint

internal val TAG = "MapView"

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

internal fun initMapView(
    mapView: MapView,
    initialOperationalLayerConfig: MapInitialState,
    handleUiAction: (MapUiAction) -> Unit,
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
    OverlayRenderer.renderOverlays(
        mapView,
        handleUiAction,
        geometryOverlay,
        initialOperationalLayerConfig.mapContext
    )
    mapView.callout.customView = CalloutView()
    mapView.map = ArcGISMap(
        Basemap(
            createTiledLayer(
                initialOperationalLayerConfig.basemap.uri,
                initialOperationalLayerConfig.basemap.maxScale
            )
        )
    ).apply {
        initialOperationalLayerConfig.basemap.maxScale?.let { maxScale = it }
    }
    mapView.onKeyPressed = EventHandler<KeyEvent> { event ->
        when (event.code) {
            KeyCode.PLUS -> mapView.setViewpointScaleAsync(mapView.mapScale * 0.8)
            KeyCode.MINUS -> mapView.setViewpointScaleAsync(mapView.mapScale * 1.2)
            else -> {
                mapView.interactionListener.onKeyPressed(event)
                Log.debug(TAG, "Key pressed: $event")
            }
        }
    }
    mapView.map.addDoneLoadingListener {
        handleUiAction(MapLoadedChanged(true))
        updateIsMapLoaded(true)
        Log.debug(TAG, "Map loaded")
    }
    mapView.map.loadStatusProperty().addListener { _, _, newValue ->
        Log.info(TAG, "ArcGIS load status: $newValue")
    }
    var lastRotation = -1.0
    mapView.mapRotationProperty().addListener { _, _, newValue ->
        if (newValue == 0.0) {
            handleUiAction(
                MapRotationChanged(NoRotation)
            )
        } else {
            // Only whole degrees are reported
            val rotation = newValue.toInt().toDouble()
            if (rotation != lastRotation) {
                lastRotation = rotation
                handleUiAction(MapRotationChanged(RotationDegrees(lastRotation.toFloat())))
            }
        }
    }
    mapView.locationDisplay.addAutoPanModeChangedListener { autoPanModeChangedEvent ->
        handleUiAction(AutoPanModeChanged(autoPanModeChangedEvent.autoPanMode.toAutoPanMode()))
    }
    handleUiAction(AutoPanModeChanged(mapView.locationDisplay.autoPanMode.toAutoPanMode()))
}

private fun LocationDisplay.AutoPanMode.toAutoPanMode(): MapAutoPanMode = when (this) {
    LocationDisplay.AutoPanMode.OFF -> MapAutoPanMode.Off
    LocationDisplay.AutoPanMode.RECENTER -> MapAutoPanMode.Recenter
    LocationDisplay.AutoPanMode.NAVIGATION -> MapAutoPanMode.Navigation
    LocationDisplay.AutoPanMode.COMPASS_NAVIGATION -> MapAutoPanMode.Navigation
}

private fun Int.toColor(): Color = Color(
    ((this shr 16) and 0xFF) / 255.0, // R
    ((this shr 8) and 0xFF) / 255.0, // G
    (this and 0xFF) / 255.0, // B
    (this ushr 24) / 255.0 // A
)


internal fun updateMapContext(
    mapView: MapView,
    mapContext: MapContext,
    geometryOverlay: GraphicsOverlay,
    sketchEditState: bm<SketchState>,
    handleUiAction: (MapUiAction) -> Unit
) {
    Log.verbose("MAP_ARCGIS", "Update map context $mapContext")
    val startSketchState = sketchEditState.c()
    when (mapContext) {
        is EditGeometryContext -> {
            if (!mapContext.canEdit) {
                Log.verbose("MAP_ARCGIS", "Can not edit Geometry")
                stopSketch(mapView, sketchEditState)
                return
            }
            when (mapContext.sketch.geometryType) {
                SketchGeometryType.Polygon -> startSketch(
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
                SketchGeometryType.PolyLine -> startSketch(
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
                SketchGeometryType.Point -> startSketch(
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
            if (startSketchState !== sketchEditState.c()) {
                val dataInDraft = mapContext.draft
                if (dataInDraft is EditDraftGeometry && dataInDraft.data.isNotBlank() && mapView.sketchEditor.geometry.isEmpty) {
                    Log.debug("MAP_ARCGIS", "Restore sketch editor add feature: ${dataInDraft.data}")
                    mapView.sketchEditor.replaceGeometry(Geometry.fromJson(dataInDraft.data))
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
            if (startSketchState !== sketchEditState.c()) {
                val data = mapContext.data
                if (data is MeasureGeometry && data.data.isNotBlank() && mapView.sketchEditor.geometry.isEmpty) {
                    Log.debug("MAP_ARCGIS", "Restore sketch editor measuring: ${data.measureInMapUnit}")
                    mapView.sketchEditor.replaceGeometry(Geometry.fromJson(data.data))
                }
            }
        }
        is SelectContext -> {
            when (mapContext.type) {
                SelectType.SELECT -> startSketch(
                    mapView,
                    SketchCreationMode.POLYGON,
                    "select:${mapContext.type}:${mapContext.target}:${mapContext.scope}",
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
            if (startSketchState !== sketchEditState.c()) {
                val data = mapContext.data
                if (data is SelectGeometry && data.data.isNotBlank() && mapView.sketchEditor?.geometry?.isEmpty == true) {
                    Log.debug("MAP_ARCGIS", "Restore sketch editor selecting: ${data.measureInMapUnit}")
                    mapView.sketchEditor.replaceGeometry(Geometry.fromJson(data.data))
                }
            }
        }
        else -> {
            stopSketch(mapView, sketchEditState)
            sketchEditState.b(SketchState.Idle)
            OverlayRenderer.renderOverlays(mapView, handleUiAction, geometryOverlay, mapContext)
        }
    }
}

private fun startSketch(
    mapView: MapView,
    sketchCreationMode: SketchCreationMode,
    key: String,
    sketchEditState: bm<SketchState>,
    callback: (Geometry, Boolean, Boolean, Boolean) -> Unit
) {
    val startSketchState = sketchEditState.c() as? SketchEditState
    if (mapView.sketchEditor.sketchCreationMode != sketchCreationMode || startSketchState?.key != key) {
        Log.debug("MAP_ARCGIS", "Start sketch $sketchCreationMode")
        val sketchEditor = mapView.sketchEditor
        stopSketch(mapView, sketchEditState)
        sketchEditor.start(sketchCreationMode)
        if (sketchCreationMode != SketchCreationMode.POINT) {
            sketchEditor.sketchEditConfiguration.setRequireSelectionBeforeDrag(false)
            sketchEditor.sketchEditConfiguration.setAllowPartSelection(false)
        }
        val geometryListener = SketchGeometryChangedListener { event ->
            event?.geometry?.let { geometry ->
                Log.debug("MAP_ARCGIS", "Geometry changed")
                if (sketchEditState.c().let { it as? SketchEditState }?.key == key) {
                    callback.invoke(
                        geometry,
                        sketchEditor.canUndo(),
                        sketchEditor.canRedo(),
                        sketchEditor.selectedVertex != null
                    )
                }
            }
        }
        val vertexListener = SelectedVertexChangedListener { _ ->
            if (sketchEditState.c().let { it as? SketchEditState }?.key == key) {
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
        sketchEditState.b(
            SketchEditState(
                key,
                geometryListener,
                vertexListener
            )
        )
    }
}

private fun sketchEditKey(mapContext: EditGeometryContext): String {
    val sketchDataSource = when (val dataSource = mapContext.sketch.dataSource) {
        is GlobalDataSource ->
            "global:${dataSource.id}"
        is TemplateDataSource -> "template:${dataSource.templateId}:${mapContext.sketch.templateData?.hashCode() ?: 0}"
    }
    return "edit:${mapContext.target}:${mapContext.sketch.layerId}:${mapContext.sketch.geometryType}:${sketchDataSource}:${mapContext.session}"
}

private fun measureKey(mapContext: MeasureContext): String {
    return "measure:${mapContext.type}"
}

private fun stopSketch(mapView: MapView, sketchEditState: bm<SketchState>) {
    val state = sketchEditState.c()
    if (state is SketchEditState) {
        mapView.sketchEditor?.apply {
            removeGeometryChangedListener(state.geometryListener)
            removeSelectedVertexChangedListener(state.vertexListener)
            stop()
            clearGeometry()
        }
    }
    sketchEditState.b(SketchState.Idle)
}

internal fun syncOperationalLayers(mapView: MapView, config: OperationalLayerConfig, newLayers: Map<String, Layer>) {
    val arcGISOperationLayers = mapView.map?.operationalLayers ?: return
    if (arcGISOperationLayers.sameLayerKeys(config)) {
        // Full update: remove stale layers, add new ones and reorder, reusing existing instances
        val keys = config.layers.map { it.key }.toSet()
        val operationalLayersUi = config.layers
        Log.debug(
            "MAP_ARCGIS",
            "Full layer update count=${operationalLayersUi.size} new=${newLayers.size} types=[${
                operationalLayersUi.groupingBy { it::class.simpleName ?: "Unknown" }.eachCount()
                    .entries.joinToString { (key, value) -> "$key=$value" }
            }]"
        )
        arcGISOperationLayers.removeIf { layer ->
            keys.contains(layer.key()).not().also {
                if (it) {
                    layer.cancelLoad()
                }
            }
        }
        val layersIndexed = arcGISOperationLayers.associateBy { it.key() }
        operationalLayersUi.forEachIndexed { index, y ->
            val layer: Layer = layersIndexed[y.key] ?: run {
                (newLayers[y.key] ?: LayerFactory.create(y)).apply {
                    addDoneLoadingListener {
                        if (loadStatus != LoadStatus.LOADED) {
                            Log.info(TAG, "Failed to load operational layer: ${name}", loadError)
                        }
                    }
                    arcGISOperationLayers.add(index, this)
                    Log.verbose("MAP_ARCGIS", "Adding layer: $name")
                }
                return@forEachIndexed
            }
            layer.apply {
                if (this is FeatureLayer) {
                    setDefinitionExpression(y.definitionExpression)
                }
                applyState(y)
                arcGISOperationLayers.indexOf(layer).let { currentIndex ->
                    when {
                        currentIndex == index -> {
                            Log.verbose("MAP_ARCGIS", "Already in right index")
                        }
                        currentIndex < index -> {
                        }
                        else -> {
                            arcGISOperationLayers.removeAt(currentIndex)
                            arcGISOperationLayers.add(index, layer)
                            Log.verbose("MAP_ARCGIS", "Replace with new index")
                        }
                    }
                }
            }
        }
        if (arcGISOperationLayers.size != operationalLayersUi.size) {
            Log.error("MAP_ARCGIS", "arcGISOperationLayers != operationalLayersUi")
        }
    } else {
        // Only update state of the existing layers, keep original instances
        val operationalLayersUi = config.layers
        operationalLayersUi.associateBy { it.name }.let { operationalLayers ->
            arcGISOperationLayers.forEach { arcGISLayer ->
                operationalLayers[arcGISLayer.name]?.let { arcGISLayer.applyState(it) }
            }
        }
    }
}

private fun createTiledLayer(uri: String, maxScale: Double?): ArcGISTiledLayer {
    return ArcGISTiledLayer(uri).apply {
        maxScale?.let { this.maxScale = it }
    }
}

internal fun setBasemap2(
    mapView: MapView,
    uri: String,
    maxScale: Double?,
    updateIsMapLoaded: (Boolean) -> Unit
) {
    mapView.map.maxScale = maxScale ?: 0.0
    val tiledLayer = mapView.map.basemap?.baseLayers?.firstOrNull() as? ArcGISTiledLayer
    if (tiledLayer?.uri != uri) {
        updateIsMapLoaded(false)
        Log.debug(TAG, "Base layer changed")
        mapView.map.basemap = Basemap(createTiledLayer(uri, maxScale)).apply {
            addDoneLoadingListener {
                updateIsMapLoaded(true)
            }
        }
    } else {
        maxScale?.let { tiledLayer?.maxScale = it }
    }
}

internal fun setBackgroundGrid(mapView: MapView, gridStyle: BackgroundGridStyle) {
    mapView.backgroundGrid = BackgroundGrid().apply {
        gridLineColor = gridStyle.lineColor.toColor()
        gridLineWidth = if (gridStyle.thickLines) {
            0.5f
        } else {
            0.25f
        }
        color = gridStyle.color.toColor()
    }
}

internal fun applyMapState(
    mapView: MapView,
    mapState: MapState,
    geometryOverlay: GraphicsOverlay
) {
    moveToLocation(mapView, false)
    when (mapState) {
        FollowLocation -> moveToLocation(mapView, true)
        is ZoomToGeometry -> GeometryRenderer.animateViewpoint(mapView, LayerFactory.viewpointFor(mapState))
        is ZoomToPoint -> GeometryRenderer.animateViewpoint(mapView, LayerFactory.viewpointFor(mapState))
        is ZoomToExtent -> GeometryRenderer.animateViewpoint(mapView, LayerFactory.viewpointFor(mapState))
        is ZoomToFeature -> TODO()
    }
}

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
                mapView.setViewpointCenterAsync(location, 800.0)
            }
        }
    } catch (e: Exception) {
        Log.info("MAP_ARCGIS", "Go tu current location failed", e)
    }
}

internal fun showCurrentLocation(
    mapView: MapView,
    moveToLocation: Boolean,
    accuracy: Int
) {
    moveToLocation(mapView, true)
}

private fun recenterCamera(mapView: MapView) {
    try {
        mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.RECENTER
    } catch (e: Exception) {
        Log.warn("MAP_ARCGIS", "Failed to recenter camera display", e)
    }
}

internal fun clearOverlay(overlay: GraphicsOverlay) {
    overlay.graphics.clear()
}

internal fun dismissCallout(mapView: MapView): Boolean {
    return if (mapView.callout.isVisible) {
        Log.debug("MAP_ARCGIS", "Dismiss callOut")
        (mapView.callout.customView as? CalloutView)?.let {
        }
        mapView.callout.dismiss()
        true
    } else {
        false
    }
}

private fun pointSketchDone(
    handleUiAction: (MapUiAction) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as EditGeometryContext).let {
        handleUiAction(
            MapContextChanged(
                it.copy(
                    draft = EditDraftGeometry(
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


private fun polylineSketchDone(
    handleUiAction: (MapUiAction) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as EditGeometryContext).let {
        handleUiAction(
            MapContextChanged(
                it.copy(
                    draft = EditDraftGeometry(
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

private fun polygonSketchDone(
    handleUiAction: (MapUiAction) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as EditGeometryContext).let {
        handleUiAction(
            MapContextChanged(
                it.copy(
                    draft = EditDraftGeometry(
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

private fun measureLineDone(
    handleUiAction: (MapUiAction) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as MeasureContext).let {
        val length = GeometryEngine.length(geometry as Polyline)
        handleUiAction(
            MapContextChanged(
                it.copy(
                    data = MeasureGeometry(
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

private fun measureAreaDone(
    handleUiAction: (MapUiAction) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as MeasureContext).let {
        val area = GeometryEngine.area(geometry as Polygon)
        handleUiAction(
            MapContextChanged(
                it.copy(
                    data = MeasureGeometry(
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

private fun selectionDone(
    handleUiAction: (MapUiAction) -> Unit,
    mapContext: MapContext,
    geometry: Geometry,
    canUndo: Boolean,
    canRedo: Boolean,
    canRemove: Boolean
) {
    (mapContext as SelectContext).let {
        val area = GeometryEngine.area(geometry as Polygon)
        handleUiAction(
            MapContextChanged(
                it.copy(
                    data = SelectGeometry(
                        area,
                        geometry.toJson(),
                        canUndo,
                        geometry.parts.sumOf { part ->
                            part.points.count()
                        } > 2,
                        exists = !geometry.isEmpty
                    )
                )
            )
        )
    }
}
