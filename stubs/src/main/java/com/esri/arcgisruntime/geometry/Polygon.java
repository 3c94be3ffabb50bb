// Stand-in for the ArcGIS Runtime class Polygon: a multipart of rings (stored open, closed in JSON).
package com.esri.arcgisruntime.geometry;

import java.util.List;

public class Polygon extends Multipart {
    public Polygon(PointCollection points) { this(of(points), points.sr); }

    Polygon(List<? extends List<Point>> parts, SpatialReference sr) { super(parts, sr); }

    @Override Multipart make(List<List<Point>> parts, SpatialReference sr) { return new Polygon(parts, sr); }

    @Override boolean closed() { return true; }
}
