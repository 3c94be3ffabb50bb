// Stand-in for the ArcGIS Runtime class Polyline: a multipart of open paths.
package com.esri.arcgisruntime.geometry;

import java.util.List;

public class Polyline extends Multipart {
    public Polyline(PointCollection points) { this(of(points), points.sr); }

    Polyline(List<? extends List<Point>> parts, SpatialReference sr) { super(parts, sr); }

    @Override Multipart make(List<List<Point>> parts, SpatialReference sr) { return new Polyline(parts, sr); }

    @Override boolean closed() { return false; }
}
