// Stand-in for the ArcGIS Runtime class AngularUnit: the unit geodetic angles are given in.
package com.esri.arcgisruntime.geometry;

public class AngularUnit {
    final AngularUnitId id;

    public AngularUnit(AngularUnitId id) { this.id = id; }
}
