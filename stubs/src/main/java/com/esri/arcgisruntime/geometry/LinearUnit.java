// Stand-in for the ArcGIS Runtime class LinearUnit: the unit geodetic lengths are given in.
package com.esri.arcgisruntime.geometry;

public class LinearUnit {
    final LinearUnitId id;

    public LinearUnit(LinearUnitId id) { this.id = id; }

    double fromMeters(double m) { return m / id.meters; }
}
