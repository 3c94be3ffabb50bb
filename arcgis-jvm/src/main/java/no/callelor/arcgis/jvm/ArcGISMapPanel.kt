/*
 * Embeds an ArcGIS MapView in a Swing panel. The constructor builds the JavaFX scene on the JavaFX
 * thread, and most callbacks hand their work to that thread through Platform.runLater. composeMap
 * starts a session: it adds listeners, binds or reuses the map, collects events and attaches a
 * location source. setIdentifyListener ends the session and saves the viewpoint for the next
 * composeMap. The counters initialViewPointVersion and operationLayerUpdateVersion let newer
 * requests supersede queued ones, and several appliers do nothing until isMapLoaded is true.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.loadable.LoadStatus
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.Symbol

import java.awt.EventQueue
import java.awt.Window
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import java.util.concurrent.atomic.AtomicLong

import javafx.animation.AnimationTimer
import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.input.KeyEvent
import javafx.scene.input.ScrollEvent
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color
import javafx.scene.shape.Rectangle

import javax.swing.SwingUtilities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import no.callelor.arcgis.jvm.contracts.Provider
import no.callelor.arcgis.jvm.gesture.HybridSketchController
import no.callelor.arcgis.jvm.gesture.MapGestureBridge
import no.callelor.arcgis.jvm.gesture.MapGestureSources
import no.callelor.arcgis.jvm.gesture.MapMouseGestureController
import no.callelor.arcgis.jvm.gesture.PanDiagnostics
import no.callelor.arcgis.jvm.location.AppLocationDataSource
import no.callelor.common.Logger
import no.callelor.common.OverlayState
import no.callelor.common.model.map.ArcGISEvents
import no.callelor.common.model.map.ArcGISSetting
import no.callelor.common.model.map.BackgroundGridSettings
import no.callelor.common.model.map.MapCommand
import no.callelor.common.model.map.MapConfig
import no.callelor.common.model.map.MapContext
import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.MapLoaded
import no.callelor.common.model.map.OperationalLayer
import no.callelor.common.model.map.OperationalLayers
import no.callelor.common.model.map.sketch.SketchLayers

/**
 * Desktop Swing-hosted ArcGIS map panel.
 *
 * Uses JFXPanel to embed JavaFX MapView in AWT hierarchy.
 */
class ArcGISMapPanel(
    private val initFinished: (ArcGISMapPanel) -> Unit
) : ForwardingJFXPanel(),
    MapInputCallbacks {

    /** Outline of the map section, drawn inside [stackPaneMapSection]. */
    private var mapSectionRectangle: Rectangle? = null

    /** JavaFX map section — disable overlay (same parent as MapView). */
    private var mapDisableOverlayRectangle: Rectangle? = null

    /**
     * Root of the scene, set once in init. It holds the MapView, the section outline and the
     * disable overlay, stacked in that order.
     */
    private var stackPaneMapSection: StackPane? = null

    /** Viewpoint saved when the compose screen is disposed, restored on the next new map. */
    private var disposedViewPoint: Viewpoint? = null

    /** Base basemap URL of the current [mapView]'s map, if any. */
    private var lastBaseLayerUrl: String? = null

    /**
     * Assigned on the JavaFX thread inside init, so code that can run earlier checks isInitialized
     * before reading it.
     */
    internal lateinit var mapView: MapView
    /**
     * Dashed line symbol of width 4, handed to collectArcGISEvents on every composeMap.
     */
    private val simpleLineSymbol: SimpleLineSymbol =
        SimpleLineSymbol(
            SimpleLineSymbol.Style.DASH,
            parseWebColor("#FFA231", 1.0),
            4f,
        )
    /**
     * These overlays are created once per panel and passed to both bindMapView and
     * collectArcGISEvents, so they carry over between compose sessions.
     */
    private val mapGraphics = GraphicsOverlay()
    private val forwardedLoadPreviewGraphics = GraphicsOverlay()
    internal val graphicsViewpointHighlight = GraphicsOverlay()
    private val graphicsOverlayGeometryHighlight = GraphicsOverlay()
    private val graphicsOverlayTrackingPoints = GraphicsOverlay()
    private val graphicsIdentifyPoint = GraphicsOverlay()

    /**
     * The bridge resolves the MapView lazily and gets null until init has assigned it, so gestures
     * that arrive early never touch the uninitialized lateinit.
     */
    private val gestureBridge = MapGestureBridge { if (this::mapView.isInitialized) mapView else null }
    internal var mousePan: MapMouseGestureController? = null
    internal var hybridSketch: HybridSketchController? = null
    /**
     * Remembers which window holds the focus listener, so that moving the panel to another window
     * first removes the listener from the old one.
     */
    private var mousePanWindow: Window? = null
    private val mousePanWindowFocus = FocusLossListener(this)
    /**
     * May be null; in that case wheel events always take the normal path in processWheelOnce.
     */
    private val trackpadScroll = MapGestureSources.createGestureSource(gestureBridge)

    /**
     * Starts as NoEditor and is shared with applyMapContext on each tap.
     */
    private val editorState: MutableStateFlow<EditorEvent> = MutableStateFlow(NoEditor)

    /**
     * Set by composeMap. While it is null, updateLayersInternal builds missing layers directly on
     * the JavaFX thread.
     */
    private var composeScope: CoroutineScope? = null
    private var operationLayerUpdateJob: Job? = null
    /**
     * The timer belongs to the latest setMode request. The version is bumped by composeMap,
     * setMode and setIdentifyListener so that queued setMode tasks can tell they are stale.
     */
    internal var initialViewPointLayoutTimer: AnimationTimer? = null
    internal val initialViewPointVersion = AtomicLong()
    /**
     * Incremented on the caller thread in setSource and captured per update. Volatile so writes
     * are visible to code that reads it from other threads.
     */
    @Volatile
    internal var operationLayerUpdateVersion: Long = 0L

    /**
     * Counts mouse presses for diagnostic logs.
     */
    private var diagnosticMouseSequence: Int = 0

    /**
     * Reset on each press, so the drag log fires once per press.
     */
    private var diagnosticMouseDrags: Int = 0

    init {
        // Keeps the JavaFX runtime alive when its last window closes, so the embedded scene
        // survives.
        Platform.setImplicitExit(false)
        // The AWT hop and then the JavaFX hop run setup after the constructor has returned, on the
        // thread where scene graph objects are built.
        EventQueue.invokeLater {
            Platform.runLater {
                try {
                    Logger.info("JavaFXArcGIS", "Init arcGIS map")
                    val stackPane = StackPane()
                    Logger.info("JavaFXArcGIS", "Init arcGIS map stackPane")
                    stackPaneMapSection = stackPane
                    scene = Scene(stackPane)
                    val map = MapView()
                    mapView = map

                    mousePan = MapMouseGestureController(map, stackPane, gestureBridge)
                    hybridSketch = HybridSketchController(map, stackPane) { gestureBridge.isGestureActive() }
                    // Replaces each location display symbol with a half-size copy. The cast in
                    // toScaledPictureSymbol throws for any other symbol type, and that exception
                    // lands in the catch below.
                    map.locationDisplay.defaultSymbol = map.locationDisplay.defaultSymbol.toScaledPictureSymbol()
                    map.locationDisplay.acquiringSymbol = map.locationDisplay.acquiringSymbol.toScaledPictureSymbol()
                    map.locationDisplay.courseSymbol = map.locationDisplay.courseSymbol.toScaledPictureSymbol()
                    map.locationDisplay.headingSymbol = map.locationDisplay.headingSymbol.toScaledPictureSymbol()

                    // Registered as filters, so EventConsumer sees these clicks, drags, scrolls
                    // and key events in the capturing phase, before MapView's own handlers.
                    map.addEventFilter(javafx.scene.input.MouseEvent.MOUSE_CLICKED, EventConsumer)
                    map.addEventFilter(javafx.scene.input.MouseEvent.MOUSE_DRAGGED, EventConsumer)
                    map.addEventFilter(ScrollEvent.ANY, EventConsumer)
                    map.addEventFilter(KeyEvent.ANY, EventConsumer)

                    // Width and height are both bound to the pane width divided by 1.2, so the
                    // outline is square; a 1200-wide pane gives 1000 by 1000. It stays hidden and
                    // mouse-transparent until applySectionVisibility shows it.
                    val sectionRect = Rectangle().apply {
                        widthProperty().bind(stackPane.widthProperty().divide(1.2))
                        heightProperty().bind(stackPane.widthProperty().divide(1.2))
                        fill = Color.TRANSPARENT
                        stroke = Color.WHITE
                        strokeWidth = 5.0
                        arcWidth = 20.0
                        arcHeight = 20.0
                        isVisible = false
                        isMouseTransparent = true
                    }
                    mapSectionRectangle = sectionRect

                    // Covers the whole pane with 70% opaque black. It is not mouse-transparent, so
                    // while visible it sits above the map and takes mouse events on the JavaFX
                    // side.
                    val disableRect = Rectangle().apply {
                        widthProperty().bind(stackPane.widthProperty())
                        heightProperty().bind(stackPane.heightProperty())
                        fill = Color.BLACK
                        opacity = 0.7
                        isVisible = false
                    }
                    mapDisableOverlayRectangle = disableRect

                    // The order of adding sets the z-order: the map at the bottom, then the
                    // outline, then the overlay on top.
                    stackPane.children.add(map)
                    stackPane.children.add(sectionRect)
                    stackPane.children.add(disableRect)

                    // Called only when setup succeeds; on any Throwable the error is logged and
                    // initFinished is never called.
                    initFinished(this)
                    Logger.info("JavaFXArcGIS", "Init arcGIS map FINISH")
                } catch (throwable: Throwable) {
                    Logger.error("JavaFXArcGIS", "Failed to load arcGIS", throwable)
                }
            }
        }
    }

    /**
     * Gestures are installed on every attach. The window listener swap is deferred, and the
     * isDisplayable check skips it if the panel was removed before the task ran.
     */
    override fun addNotify() {
        super.addNotify()
        MapGestureSources.installGestures(this, gestureBridge)
        EventQueue.invokeLater {
            if (!isDisplayable) return@invokeLater
            mousePanWindow?.removeWindowFocusListener(mousePanWindowFocus)
            mousePanWindow = SwingUtilities.getWindowAncestor(this)
            mousePanWindow?.addWindowFocusListener(mousePanWindowFocus)
        }
    }

    /**
     * Clicking does not move focus to the panel while OverlayState reports that an overlay is
     * showing.
     */
    override fun allowsFocusOnClick(): Boolean = !OverlayState.isShowing()

    /**
     * Diagnostics only observe the event; super still processes every event.
     */
    override fun processMouseEvent(event: MouseEvent) {
        if (PanDiagnostics.isEnabled) {
            if (event.id == MouseEvent.MOUSE_PRESSED) {
                diagnosticMouseSequence++
                diagnosticMouseDrags = 0
            }
            if (
                event.id == MouseEvent.MOUSE_PRESSED ||
                event.id == MouseEvent.MOUSE_RELEASED ||
                event.id == MouseEvent.MOUSE_CLICKED
            ) {
                logMouseDiagnostic(event)
            }
        }
        super.processMouseEvent(event)
    }

    override fun processMouseMotionEvent(event: MouseEvent) {
        // Only the first drag event of a press is logged.
        if (PanDiagnostics.isEnabled && event.id == MouseEvent.MOUSE_DRAGGED) {
            diagnosticMouseDrags++
            if (diagnosticMouseDrags == 1) logMouseDiagnostic(event)
        }
        super.processMouseMotionEvent(event)
    }

    private fun logMouseDiagnostic(event: MouseEvent) {
        // The hex identity hash tells several panels apart in one log.
        PanDiagnostics.log {
            "AWT panel=" + Integer.toHexString(System.identityHashCode(this)) + " seq=" + diagnosticMouseSequence +
                " event=" + event.id + " button=" + event.button + " ctrl=" + event.isControlDown +
                " modifiersEx=" + event.modifiersEx + " clickCount=" + event.clickCount + " consumed=" +
                event.isConsumed + " focused=" + isFocusOwner + " drags=" + diagnosticMouseDrags
        }
    }

    /**
     * When trackpadScroll claims the event, the listeners get it directly and
     * super.processWheelOnce is skipped.
     */
    override fun processWheelOnce(event: MouseWheelEvent) {
        // Trackpad gestures handled by the bridge go straight to this panel's wheel listeners.
        if (trackpadScroll?.onMouseWheel(event) == true) {
            for (listener in mouseWheelListeners) {
                listener.mouseWheelMoved(event)
            }
        } else {
            super.processWheelOnce(event)
        }
    }

    /**
     * Teardown runs before super.removeNotify. The focus listener is dropped, any mouse pan is
     * cancelled on the JavaFX thread, and trackpad state and pending bridge frames are cleared, so
     * no gesture stays active once the panel leaves its window.
     */
    override fun removeNotify() {
        mousePanWindow?.removeWindowFocusListener(mousePanWindowFocus)
        mousePanWindow = null
        Platform.runLater { mousePan?.cancelGesture("panel-removed") }
        MapGestureSources.prepareComponent(this)
        trackpadScroll?.reset()
        gestureBridge.flushFrames()
        super.removeNotify()
    }

    /**
     * Starts a compose session. The version bump makes queued setMode tasks from the earlier
     * session return without doing anything.
     */
    fun composeMap(
        composeScope: CoroutineScope,
        config: MapConfig,
        events: Flow<out ArcGISEvents>,
        onMapEvent: (MapEvent) -> Unit,
        data: Any?,
        onLoaded: (Boolean) -> Unit
    ) {
        this.composeScope = composeScope
        initialViewPointVersion.incrementAndGet()
        Platform.runLater {
            Logger.debug("JavaFXArcGIS", "New compose screen")

            hybridSketch?.beginSketch(config.sketchLayerName)

            // Paired with the removals in setIdentifyListener.
            addMouseListener(this)
            addMouseMotionListener(this)
            addMouseWheelListener(this)

            val baseLayerUrl = config.baseMap.url
            // The map is reused only when it is loaded and the basemap URL is unchanged. In that
            // case MapLoaded(true) is sent at once and onLoaded is not called; otherwise
            // bindMapView rebuilds the map and reports through onLoaded.
            val reuseExistingMap = isMapLoaded && lastBaseLayerUrl == baseLayerUrl
            if (reuseExistingMap) {
                Logger.info("JavaFXArcGIS", "Reusing existing ArcGISMap (baseLayer unchanged)")
                onMapEvent(MapLoaded(true))
            } else {
                lastBaseLayerUrl = baseLayerUrl
                bindMapView(
                    mapView,
                    config,
                    onMapEvent,
                    graphicsOverlayTrackingPoints,
                    graphicsOverlayGeometryHighlight,
                    graphicsViewpointHighlight,
                    graphicsIdentifyPoint,
                    mapGraphics,
                    forwardedLoadPreviewGraphics,
                ) { onLoaded(it) }
            }

            // Event collection restarts every session, whether or not the map was reused.
            mapView.collectArcGISEvents(
                composeScope,
                events,
                simpleLineSymbol,
                graphicsOverlayTrackingPoints,
                graphicsOverlayGeometryHighlight,
                graphicsViewpointHighlight,
                graphicsIdentifyPoint,
                mapGraphics,
                forwardedLoadPreviewGraphics,
                onMapEvent,
            )

            (data as? Provider)?.let { provider ->
                val autoPanMode = mapView.locationDisplay.autoPanMode
                (mapView.locationDisplay.locationDataSource as? AppLocationDataSource)?.detach()
                // The previous AppLocationDataSource is detached before the new one is attached,
                // and the auto-pan mode read beforehand is restored afterwards. startAsync runs
                // only if the display is not already started.
                val locationDataSource = AppLocationDataSource(
                    provider,
                )
                mapView.locationDisplay.locationDataSource = locationDataSource
                if (!mapView.locationDisplay.isStarted) {
                    mapView.locationDisplay.startAsync()
                }
                mapView.locationDisplay.autoPanMode = autoPanMode
            }
            mapView.locationDisplay.isShowPingAnimation = false
            mapView.locationDisplay.isShowAccuracy = false

            // The saved viewpoint is applied only to a freshly bound map; on reuse it stays stored
            // until a later session binds a new map.
            if (!reuseExistingMap && disposedViewPoint != null) {
                mapView.map.initialViewpoint = disposedViewPoint
                disposedViewPoint = null
            }
        }
    }

    /**
     * Reloads the image from its URL at half width and height, with the ratio kept and smoothing
     * on; for example 48 by 48 becomes 24 by 24.
     */
    private fun Symbol.toScaledPictureSymbol(): PictureMarkerSymbol = (this as PictureMarkerSymbol)
        .let { symbol ->
            val image = symbol.image
            val scaledImage = javafx.scene.image.Image(
                image.url,
                image.width * 0.5,
                image.height * 0.5,
                true,
                true,
            )
            PictureMarkerSymbol(scaledImage)
        }

    override fun setIdentifyEnabled(enabled: Boolean, component: (MapEvent) -> Unit) {
        // Shows or hides the section outline, and clears geometry highlights when enabling. It
        // does nothing if the map is not loaded.
        Platform.runLater { applySectionVisibility(enabled) }
    }

    private fun applySectionVisibility(enabled: Boolean) {
        if (isMapLoaded) {
            mapSectionRectangle?.isVisible = enabled
            if (enabled) {
                graphicsOverlayGeometryHighlight.graphics.clear()
            }
        }
    }

    override fun isReady(): Boolean = isMapLoaded

    /**
     * The isInitialized check comes first, so the lateinit is never read before init has assigned
     * it.
     */
    private val isMapLoaded: Boolean
        get() = this::mapView.isInitialized &&
            mapView.map != null &&
            mapView.map.loadStatus == LoadStatus.LOADED

    override fun onQuery(baseLayerUrl: String, maxScale: Double?, success: (Boolean) -> Unit) {
        // If the map is not loaded, setBasemapInternal skips the change and success is never
        // invoked.
        Platform.runLater { setBasemapInternal(baseLayerUrl, maxScale, success) }
    }

    private fun setBasemapInternal(baseLayerUrl: String, maxScale: Double?, success: (Boolean) -> Unit) {
        if (isMapLoaded) {
            mapView.setBasemap(baseLayerUrl, maxScale, success)
        }
    }

    override fun setMode(value: MapCommand) {
        // Each call takes a new version. If calls get 5 and then 6, the task queued for 5 sees 6
        // when it runs and returns. A current task stops any earlier timer before starting its own
        // ViewpointSampleTimer.
        val sessionVersion = initialViewPointVersion.incrementAndGet()
        Platform.runLater {
            // A newer request or session supersedes this one.
            if (sessionVersion != initialViewPointVersion.get()) return@runLater

            initialViewPointLayoutTimer?.stop()
            val timer = ViewpointSampleTimer(this, sessionVersion, value)
            initialViewPointLayoutTimer = timer
            timer.start()
        }
    }

    override fun setSource(value: OperationalLayers) {
        // The earlier build is cancelled and the version bumped on the caller thread, before the
        // JavaFX task is queued.
        operationLayerUpdateJob?.cancel()
        operationLayerUpdateVersion++
        val updateVersion = operationLayerUpdateVersion
        Platform.runLater { updateLayersInternal(value, updateVersion) }
    }

    private fun updateLayersInternal(value: OperationalLayers, updateVersion: Long) {
        if (isMapLoaded) {
            val mapLayers = mapView.map?.operationalLayers ?: return
            val layersChanged = mapLayers.layersDiffer(value)
            val loadedLayerUrls = mapLayers.asSequence()
                .map { getLayerUrl(it) }
                .toSet()
            // Only layers whose URL is not among the loaded layers are built. With A and B loaded
            // and A, B and C requested, only C is missing. When nothing is missing, including when
            // the layers do not differ, the map is synced directly.
            val missingLayers = if (layersChanged) {
                value.layers.filter {
                    it.url !in loadedLayerUrls
                }
            } else {
                emptyList()
            }
            if (missingLayers.isEmpty()) {
                mapView.syncOperationalLayers(value, emptyMap())
                return
            }

            val scope = composeScope
            if (scope == null) {
                Logger.warn(
                    "JavaFXArcGIS",
                    "Missing compose scope; building ArcGIS layers on JavaFX thread",
                )
                mapView.syncOperationalLayers(value, emptyMap())
                return
            }

            // Stored so that the next setSource or setIdentifyListener can cancel it.
            operationLayerUpdateJob =
                scope.launch {
                    applyLayersIfCurrent(
                        updateVersion,
                        value,
                        missingLayers,
                    )
                }
        }
    }

    /** Builds [missingLayers] off the JavaFX thread, then syncs them while [updateVersion] is still current. */
    private suspend fun applyLayersIfCurrent(
        updateVersion: Long,
        value: OperationalLayers,
        missingLayers: List<OperationalLayer>,
    ) {
        ApplyLayersCoroutine(missingLayers, this, updateVersion, value).applyLayers()
    }

    override fun setSelection(value: BackgroundGridSettings) {
        Platform.runLater { applyBackgroundGridInternal(value) }
    }

    private fun applyBackgroundGridInternal(value: BackgroundGridSettings) {
        // The grid is applied only once the map is loaded.
        if (isMapLoaded) {
            mapView.applyBackgroundGrid(value)
        }
    }

    override fun onTap(value: MapContext, tolerance: Double, success: (MapEvent) -> Unit) {
        Platform.runLater { applyMapContextInternal(value, tolerance, success) }
    }

    private fun applyMapContextInternal(
        value: MapContext,
        tolerance: Double,
        success: (MapEvent) -> Unit,
    ) {
        if (!isMapLoaded) return
        // The sketch layer and query tolerance are switched to the new context before
        // applyMapContext runs. If the map is not loaded, success is never called.
        hybridSketch?.beginSketch(SketchLayers.layerName(value))
        hybridSketch?.setQueryTolerance(tolerance)
        mapView.applyMapContext(value, graphicsIdentifyPoint, editorState, success)
    }

    override fun setNavigationEnabled(value: Boolean) {
        Platform.runLater { bindSectionSize(value) }
    }

    /**
     * With navigation enabled the outline follows the pane height, otherwise its width. A 1200 by
     * 600 pane gives 500 by 500 or 1000 by 1000. Each bind replaces the previous binding.
     */
    private fun bindSectionSize(enabled: Boolean) {
        val section = mapSectionRectangle ?: return
        val pane = stackPaneMapSection ?: return
        if (enabled) {
            section.widthProperty().bind(pane.heightProperty().divide(1.2))
            section.heightProperty().bind(pane.heightProperty().divide(1.2))
        } else {
            section.widthProperty().bind(pane.widthProperty().divide(1.2))
            section.heightProperty().bind(pane.widthProperty().divide(1.2))
        }
    }

    override fun setInteractive(value: Boolean) {
        // A value of true shows the dimming overlay and false hides it.
        Platform.runLater { mapDisableOverlayRectangle?.isVisible = value }
    }

    override fun setListener(value: ArcGISSetting) {
        Platform.runLater { applyMapSettingsInternal(value) }
    }

    /**
     * Unlike the other appliers this has no loaded check; it only needs mapView to be initialized.
     */
    private fun applyMapSettingsInternal(arcGISSetting: ArcGISSetting) {
        mapView.applyMapSettings(arcGISSetting)
    }

    /**
     * Ends the compose session. On the caller thread it invalidates queued setMode tasks, cancels
     * the layer build, reports MapLoaded(false) and detaches the location source.
     */
    override fun setIdentifyListener(onMapEvent: (MapEvent) -> Unit) {
        initialViewPointVersion.incrementAndGet()
        operationLayerUpdateJob?.cancel()
        onMapEvent(MapLoaded(false))
        if (this::mapView.isInitialized) {
            (mapView.locationDisplay.locationDataSource as? AppLocationDataSource)?.detach()
        }

        // On the JavaFX thread it stops the viewpoint timer, saves the current viewpoint for the
        // next composeMap, removes the listeners, cancels any pan and clears the sketch layer.
        Platform.runLater {
            initialViewPointLayoutTimer?.stop()
            initialViewPointLayoutTimer = null
            disposedViewPoint = mapView.getCurrentViewpoint(
                Viewpoint.Type.BOUNDING_GEOMETRY
            )
            removeMouseListener(this)
            removeMouseMotionListener(this)
            removeMouseWheelListener(this)
            mousePan?.cancelGesture("compose-dispose")
            hybridSketch?.beginSketch(null)
            Logger.debug("JavaFXArcGIS", "Compose discompose")
        }
    }

}
