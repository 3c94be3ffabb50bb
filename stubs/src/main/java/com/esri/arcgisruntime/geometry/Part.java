// Stand-in for the ArcGIS Runtime class Part: a mutable run of points of a multipart builder.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Part {
    final SpatialReference sr;
    final List<Point> points = new ArrayList<>();

    public Part(SpatialReference sr) { this.sr = sr; }

    public void addPoint(Point p) { points.add(p); }

    public void removePoint(int index) { points.remove(index); }

    public int getPointCount() { return points.size(); }

    public Point getStartPoint() { return points.isEmpty() ? null : points.get(0); }

    public Point getEndPoint() { return points.isEmpty() ? null : points.get(points.size() - 1); }

    public List<Point> getPoints() { return Collections.unmodifiableList(points); }
}
