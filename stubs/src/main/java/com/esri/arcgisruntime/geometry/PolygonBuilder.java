// Stand-in for the ArcGIS Runtime class PolygonBuilder: builds a Polygon from mutable rings.
package com.esri.arcgisruntime.geometry;

public class PolygonBuilder extends MultipartBuilder {
    public PolygonBuilder(SpatialReference sr) { super(sr); }

    public PolygonBuilder(Polygon polygon) { super(polygon); }

    public Polygon toGeometry() { return new Polygon(points(), sr); }
}
