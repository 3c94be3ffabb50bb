// Stand-in for the ArcGIS Runtime class Multipart: a geometry made of parts of points (paths or rings).
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Multipart extends Geometry {
    final List<List<Point>> parts = new ArrayList<>();

    Multipart(List<? extends List<Point>> parts, SpatialReference sr) {
        super(sr != null || parts.isEmpty() || parts.get(0).isEmpty() ? sr : parts.get(0).get(0).getSpatialReference());
        for (List<Point> p : parts) this.parts.add(List.copyOf(p));
    }

    static List<List<Point>> of(PointCollection points) { return points.isEmpty() ? List.of() : List.of(points); }

    abstract Multipart make(List<List<Point>> parts, SpatialReference sr);

    abstract boolean closed();

    public PartCollection getParts() {
        PartCollection c = new PartCollection();
        for (List<Point> p : parts) {
            Part part = new Part(sr);
            p.forEach(part::addPoint);
            c.add(part);
        }
        return c;
    }

    @Override public boolean isEmpty() { return parts.stream().allMatch(List::isEmpty); }

    @Override public Envelope getExtent() {
        Envelope e = Envelope.empty(sr);
        for (List<Point> part : parts) for (Point p : part) e = e.union(p.getExtent());
        return e;
    }

    @Override JSONObject json() {
        JSONArray a = new JSONArray();
        boolean z = false;
        for (List<Point> part : parts) {
            JSONArray path = new JSONArray();
            List<Point> pts = new ArrayList<>(part);
            if (closed() && pts.size() > 1 && !Point.same(pts.get(0), pts.get(pts.size() - 1))) pts.add(pts.get(0));
            for (Point p : pts) {
                JSONArray c = new JSONArray().put(Geometry.num(p.getX())).put(Geometry.num(p.getY()));
                if (!Double.isNaN(p.getZ())) { c.put(p.getZ()); z = true; }
                path.put(c);
            }
            a.put(path);
        }
        JSONObject o = new JSONObject().put(closed() ? "rings" : "paths", a);
        return z ? o.put("hasZ", true) : o;
    }

    @Override Geometry map(UnaryOperator<Point> f, SpatialReference to) {
        List<List<Point>> out = new ArrayList<>();
        for (List<Point> part : parts) out.add(part.stream().map(f).toList());
        return make(out, to);
    }
}
