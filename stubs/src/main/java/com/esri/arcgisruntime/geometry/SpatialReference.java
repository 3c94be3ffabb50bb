// Stand-in for the ArcGIS Runtime class SpatialReference: a coordinate system named by its EPSG wkid.
package com.esri.arcgisruntime.geometry;

public final class SpatialReference {
    final int wkid;

    private SpatialReference(int wkid) { this.wkid = wkid; }

    public static SpatialReference create(int wkid) { return new SpatialReference(wkid); }

    @Override public boolean equals(Object o) { return o instanceof SpatialReference s && s.wkid == wkid; }

    @Override public int hashCode() { return wkid; }
}
