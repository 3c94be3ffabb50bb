// Stand-in for the ArcGIS Runtime class QueryParameters: the area to query and the spatial reference to return.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.SpatialReference;

public class QueryParameters {
    private Geometry geometry;
    private SpatialReference outSpatialReference;

    public Geometry getGeometry() { return geometry; }

    public void setGeometry(Geometry geometry) { this.geometry = geometry; }

    public SpatialReference getOutSpatialReference() { return outSpatialReference; }

    public void setOutSpatialReference(SpatialReference sr) { outSpatialReference = sr; }
}
