// Stand-in for the ArcGIS Runtime class PointCollection: a list of points with a spatial reference.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;

public class PointCollection extends ArrayList<Point> {
    final SpatialReference sr;

    public PointCollection(Iterable<Point> points) { this(points, null); }

    public PointCollection(Iterable<Point> points, SpatialReference sr) {
        points.forEach(this::add);
        this.sr = sr;
    }
}
