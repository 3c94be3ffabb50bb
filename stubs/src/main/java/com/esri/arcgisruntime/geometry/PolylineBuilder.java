// Stand-in for the ArcGIS Runtime class PolylineBuilder: builds a Polyline from mutable parts.
package com.esri.arcgisruntime.geometry;

public class PolylineBuilder extends MultipartBuilder {
    public PolylineBuilder(SpatialReference sr) { super(sr); }

    public PolylineBuilder(Polyline polyline) { super(polyline); }

    public Polyline toGeometry() { return new Polyline(points(), sr); }
}
