// Stand-in for the ArcGIS Runtime class SketchEditor: builds a geometry from clicks on its map view, with undo and redo.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.MultipartBuilder;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.PolygonBuilder;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.PolylineBuilder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

public class SketchEditor {
    private final List<SketchGeometryChangedListener> geometryListeners = new ArrayList<>();
    private final List<SelectedVertexChangedListener> vertexListeners = new ArrayList<>();
    private final Deque<Geometry> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    private final SketchEditConfiguration configuration = new SketchEditConfiguration();
    private SketchStyle sketchStyle = new SketchStyle();
    private SketchCreationMode mode;
    private Geometry geometry;
    private Point selectedVertex;

    public void start(SketchCreationMode mode) {
        this.mode = mode;
        undo.clear();
        redo.clear();
        geometry = empty();
        selectedVertex = null;
    }

    public void stop() {
        mode = null;
        geometry = null;
        selectedVertex = null;
        undo.clear();
        redo.clear();
    }

    public SketchCreationMode getSketchCreationMode() { return mode; }

    public Geometry getGeometry() { return geometry; }

    public Point getSelectedVertex() { return selectedVertex; }

    public SketchEditConfiguration getSketchEditConfiguration() { return configuration; }

    public SketchStyle getSketchStyle() { return sketchStyle; }

    public void setSketchStyle(SketchStyle style) { sketchStyle = style; }

    public void replaceGeometry(Geometry g) { change(g, null); }

    public void clearGeometry() { change(empty(), null); }

    public boolean canUndo() { return !undo.isEmpty(); }

    public boolean canRedo() { return !redo.isEmpty(); }

    public void addGeometryChangedListener(SketchGeometryChangedListener l) { geometryListeners.add(l); }

    public void removeGeometryChangedListener(SketchGeometryChangedListener l) { geometryListeners.remove(l); }

    public void addSelectedVertexChangedListener(SelectedVertexChangedListener l) { vertexListeners.add(l); }

    public void removeSelectedVertexChangedListener(SelectedVertexChangedListener l) { vertexListeners.remove(l); }

    /**
     * Clicks only append a vertex or replace the point, and vertices cannot be selected, dragged
     * or inserted, as they can be in the ArcGIS SketchEditor.
     */
    void click(Point p) {
        if (mode == null) return;
        if (mode == SketchCreationMode.POINT) {
            change(p, p);
            return;
        }
        MultipartBuilder b = mode == SketchCreationMode.POLYGON ? new PolygonBuilder((Polygon) geometry) : new PolylineBuilder((Polyline) geometry);
        b.addPoint(p);
        change(b.toGeometry(), p);
    }

    /**
     * Undo and redo are package-private and are reached through MapView's shortcut keys, whereas
     * the ArcGIS SketchEditor offers them as public methods.
     */
    void undo() { step(undo, redo); }

    void redo() { step(redo, undo); }

    private void step(Deque<Geometry> from, Deque<Geometry> to) {
        if (from.isEmpty()) return;
        to.push(geometry);
        set(from.pop(), null);
    }

    private Geometry empty() {
        PointCollection none = new PointCollection(List.of());
        return mode == null ? null : switch (mode) {
            case POINT -> new Point(Double.NaN, Double.NaN);
            case POLYLINE -> new Polyline(none);
            case POLYGON -> new Polygon(none);
        };
    }

    private void change(Geometry g, Point vertex) {
        if (mode == null) return;
        undo.push(geometry);
        redo.clear();
        set(g, vertex);
    }

    private void set(Geometry g, Point vertex) {
        geometry = g;
        new ArrayList<>(geometryListeners).forEach(l -> l.geometryChanged(new SketchGeometryChangedEvent(g)));
        if (Objects.equals(vertex, selectedVertex)) return;
        selectedVertex = vertex;
        new ArrayList<>(vertexListeners).forEach(l -> l.selectedVertexChanged(new SelectedVertexChangedEvent(vertex)));
    }
}
