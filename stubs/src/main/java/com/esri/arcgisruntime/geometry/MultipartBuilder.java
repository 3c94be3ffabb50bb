// Stand-in for the ArcGIS Runtime class MultipartBuilder: mutable parts that build a multipart geometry.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultipartBuilder {
    final SpatialReference sr;
    final PartCollection parts;

    MultipartBuilder(SpatialReference sr) {
        this.sr = sr;
        parts = new PartCollection();
    }

    MultipartBuilder(Multipart g) {
        sr = g.getSpatialReference();
        parts = g.getParts();
    }

    public PartCollection getParts() { return parts; }

    public void addPoint(Point p) {
        if (parts.isEmpty()) parts.add(new Part(sr));
        parts.get(parts.size() - 1).addPoint(p);
    }

    public void addPoint(double x, double y) { addPoint(new Point(x, y, sr)); }

    public abstract Multipart toGeometry();

    List<List<Point>> points() {
        List<List<Point>> out = new ArrayList<>();
        parts.forEach(p -> out.add(p.points));
        return out;
    }
}
