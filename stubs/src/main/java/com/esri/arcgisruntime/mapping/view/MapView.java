// Stand-in for the ArcGIS Runtime class MapView: a Region holding a viewpoint, converting screen px <-> map coords at 96 dpi; draws only its background.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.RotateEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.ZoomEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Region;

public class MapView extends Region {
    public interface InteractionListener {
        void onKeyPressed(KeyEvent event);
    }

    private static final double METERS_PER_PIXEL = 0.0254 / 96;
    private final ObjectProperty<ArcGISMap> map = new SimpleObjectProperty<>(this, "map");
    private final ReadOnlyDoubleWrapper mapRotation = new ReadOnlyDoubleWrapper(this, "mapRotation");
    private final ObservableList<GraphicsOverlay> graphicsOverlays = FXCollections.observableArrayList();
    private final List<Runnable> viewpointListeners = new ArrayList<>();
    private final Callout callout = new Callout(this);
    private final LocationDisplay locationDisplay = new LocationDisplay(this);
    private final InteractionListener interactionListener = this::onKey;
    private SketchEditor sketchEditor;
    private BackgroundGrid backgroundGrid;
    private Point center;
    private double scale = Double.NaN, lastX = Double.NaN, lastY;
    private Envelope pendingExtent;
    private boolean attributionTextVisible = true, enableMousePan = true, enableMouseZoom = true, enableKeyboardNavigation = true,
            enableTouchPan = true, enableTouchZoom = true, enableTouchRotate = true;

    public MapView() {
        setBackgroundGrid(new BackgroundGrid());
        setFocusTraversable(true);
        setOnKeyPressed(interactionListener::onKeyPressed);
        map.addListener((o, old, m) -> { if (m != null) Platform.runLater(() -> load(m)); });
        pressedProperty().addListener((o, was, pressed) -> { if (!pressed) lastX = Double.NaN; });
        addEventHandler(MouseEvent.MOUSE_PRESSED, e -> { lastX = e.getX(); lastY = e.getY(); requestFocus(); });
        addEventHandler(MouseEvent.MOUSE_DRAGGED, e -> {
            if (!Double.isNaN(lastX) && e.isPrimaryButtonDown() && enableMousePan && center != null) {
                locationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.OFF);
                pan(e.getX() - lastX, e.getY() - lastY);
            }
            lastX = e.getX();
            lastY = e.getY();
        });
        addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            Point p = screenToLocation(new Point2D(e.getX(), e.getY()));
            if (sketchEditor != null && p != null && e.getButton() == MouseButton.PRIMARY && e.isStillSincePress()) sketchEditor.click(p);
        });
        addEventHandler(ZoomEvent.ZOOM, e -> { if (enableTouchZoom) zoomAt(e.getX(), e.getY(), e.getZoomFactor()); });
        addEventHandler(RotateEvent.ROTATE, e -> { if (enableTouchRotate && center != null) apply(center, scale, mapRotation.get() - e.getAngle()); });
        addEventHandler(ScrollEvent.SCROLL, e -> { if (enableMouseZoom && e.getDeltaY() != 0) zoomAt(e.getX(), e.getY(), e.getDeltaY() > 0 ? 1.25 : 0.8); });
    }

    public ArcGISMap getMap() { return map.get(); }

    public void setMap(ArcGISMap m) { map.set(m); }

    public ObjectProperty<ArcGISMap> mapProperty() { return map; }

    public ObservableList<GraphicsOverlay> getGraphicsOverlays() { return graphicsOverlays; }

    public SketchEditor getSketchEditor() { return sketchEditor; }

    public void setSketchEditor(SketchEditor editor) { sketchEditor = editor; }

    public Callout getCallout() { return callout; }

    public LocationDisplay getLocationDisplay() { return locationDisplay; }

    public InteractionListener getInteractionListener() { return interactionListener; }

    public BackgroundGrid getBackgroundGrid() { return backgroundGrid; }

    public void setBackgroundGrid(BackgroundGrid grid) {
        backgroundGrid = grid;
        setBackground(new Background(new BackgroundFill(grid.getColor(), null, null)));
    }

    public boolean isAttributionTextVisible() { return attributionTextVisible; }

    /**
     * Only the flag is stored and no attribution text is drawn, whereas the ArcGIS view shows or
     * hides its attribution bar.
     */
    public void setAttributionTextVisible(boolean visible) { attributionTextVisible = visible; }

    public boolean isEnableMousePan() { return enableMousePan; }

    public void setEnableMousePan(boolean enable) { enableMousePan = enable; }

    public boolean isEnableMouseZoom() { return enableMouseZoom; }

    public void setEnableMouseZoom(boolean enable) { enableMouseZoom = enable; }

    public boolean isEnableKeyboardNavigation() { return enableKeyboardNavigation; }

    public void setEnableKeyboardNavigation(boolean enable) { enableKeyboardNavigation = enable; }

    public boolean isEnableTouchPan() { return enableTouchPan; }

    /**
     * The flag is stored but no handler reads it, so touch drags never pan, unlike the ArcGIS
     * view, which pans on touch when this is enabled.
     */
    public void setEnableTouchPan(boolean enable) { enableTouchPan = enable; }

    public boolean isEnableTouchZoom() { return enableTouchZoom; }

    public void setEnableTouchZoom(boolean enable) { enableTouchZoom = enable; }

    public boolean isEnableTouchRotate() { return enableTouchRotate; }

    public void setEnableTouchRotate(boolean enable) { enableTouchRotate = enable; }

    public double getMapScale() { return scale; }

    public ReadOnlyDoubleProperty mapRotationProperty() { return mapRotation.getReadOnlyProperty(); }

    public void addViewpointChangedListener(Runnable listener) { viewpointListeners.add(listener); }

    public Point screenToLocation(Point2D screen) {
        if (center == null || Double.isNaN(scale)) return null;
        double m = scale * METERS_PER_PIXEL, r = Math.toRadians(mapRotation.get());
        double vx = (screen.getX() - getWidth() / 2) * m, vy = (getHeight() / 2 - screen.getY()) * m;
        return new Point(center.getX() + vx * Math.cos(r) + vy * Math.sin(r), center.getY() - vx * Math.sin(r) + vy * Math.cos(r), center.getSpatialReference());
    }

    public Point2D locationToScreen(Point location) {
        if (center == null || Double.isNaN(scale)) return null;
        Point q = (Point) GeometryEngine.project(location, center.getSpatialReference());
        double m = scale * METERS_PER_PIXEL, r = Math.toRadians(mapRotation.get()), dx = q.getX() - center.getX(), dy = q.getY() - center.getY();
        return new Point2D(getWidth() / 2 + (dx * Math.cos(r) - dy * Math.sin(r)) / m, getHeight() / 2 - (dx * Math.sin(r) + dy * Math.cos(r)) / m);
    }

    public Polygon getVisibleArea() {
        if (center == null || Double.isNaN(scale)) return null;
        double w = getWidth(), h = getHeight();
        return new Polygon(new PointCollection(Stream.of(new Point2D(0, 0), new Point2D(w, 0), new Point2D(w, h), new Point2D(0, h))
                .map(this::screenToLocation).toList(), center.getSpatialReference()));
    }

    public Viewpoint getCurrentViewpoint(Viewpoint.Type type) {
        if (center == null || Double.isNaN(scale)) return null;
        return type == Viewpoint.Type.CENTER_AND_SCALE ? new Viewpoint(center, scale, mapRotation.get()) : new Viewpoint(getVisibleArea().getExtent());
    }

    public void setViewpoint(Viewpoint viewpoint) {
        Geometry g = center == null ? viewpoint.getTargetGeometry() : GeometryEngine.project(viewpoint.getTargetGeometry(), center.getSpatialReference());
        if (g instanceof Point p && !Double.isNaN(viewpoint.getTargetScale())) apply(p, viewpoint.getTargetScale(), viewpoint.getRotation());
        else fit(g.getExtent(), viewpoint.getRotation());
    }

    /**
     * Duration and curve are ignored: the view jumps at once and the future already holds true,
     * whereas ArcGIS animates to the viewpoint over the given duration.
     */
    public ListenableFuture<Boolean> setViewpointAsync(Viewpoint viewpoint, float durationSeconds, AnimationCurve curve) {
        setViewpoint(viewpoint);
        return new ListenableFuture<>(true);
    }

    public ListenableFuture<Boolean> setViewpointCenterAsync(Point c, double s) {
        setViewpoint(new Viewpoint(c, s, mapRotation.get()));
        return new ListenableFuture<>(true);
    }

    public ListenableFuture<Boolean> setViewpointScaleAsync(double s) {
        if (center != null) apply(center, s, mapRotation.get());
        return new ListenableFuture<>(center != null);
    }

    ObservableList<Node> children() { return getChildren(); }

    @Override protected void layoutChildren() {
        if (pendingExtent != null && getWidth() > 0 && getHeight() > 0) fit(pendingExtent, mapRotation.get());
        Node v = callout.getCustomView();
        Point2D s = callout.isVisible() && v != null ? locationToScreen(callout.getLocation()) : null;
        if (s == null) return;
        v.autosize();
        Bounds b = v.getLayoutBounds();
        v.relocate(s.getX() - b.getWidth() / 2, s.getY() - b.getHeight());
    }

    private void load(ArcGISMap m) {
        m.loadAsync();
        if (m == getMap() && m.getInitialViewpoint() != null) setViewpoint(m.getInitialViewpoint());
    }

    private void fit(Envelope e, double rotation) {
        pendingExtent = getWidth() > 0 && getHeight() > 0 ? null : e;
        double s = Math.max(e.getWidth() / getWidth(), e.getHeight() / getHeight()) / METERS_PER_PIXEL;
        apply(e.getCenter(), pendingExtent == null && s > 0 ? s : scale, rotation);
    }

    private double clamp(double s) {
        ArcGISMap m = getMap();
        return m != null && m.getMaxScale() > 0 ? Math.max(s, m.getMaxScale()) : s;
    }

    private void apply(Point c, double s, double rotation) {
        center = c;
        scale = clamp(s);
        mapRotation.set((rotation % 360 + 360) % 360);
        requestLayout();
        new ArrayList<>(viewpointListeners).forEach(Runnable::run);
    }

    private void pan(double dx, double dy) {
        apply(screenToLocation(new Point2D(getWidth() / 2 - dx, getHeight() / 2 - dy)), scale, mapRotation.get());
    }

    private void zoomAt(double x, double y, double factor) {
        Point p = screenToLocation(new Point2D(x, y));
        if (p == null) return;
        double s = clamp(scale / factor), k = s / scale;
        apply(new Point(p.getX() + (center.getX() - p.getX()) * k, p.getY() + (center.getY() - p.getY()) * k, center.getSpatialReference()), s, mapRotation.get());
    }

    private void onKey(KeyEvent e) {
        KeyCode c = e.getCode();
        if (e.isShortcutDown() && sketchEditor != null && (c == KeyCode.Z || c == KeyCode.Y)) {
            if (c == KeyCode.Z && !e.isShiftDown()) sketchEditor.undo();
            else sketchEditor.redo();
        } else if (enableKeyboardNavigation && center != null) {
            double dx = c == KeyCode.LEFT ? 50 : c == KeyCode.RIGHT ? -50 : 0, dy = c == KeyCode.UP ? 50 : c == KeyCode.DOWN ? -50 : 0;
            if (dx != 0 || dy != 0) pan(dx, dy);
        }
    }
}
