// Stand-in for the ArcGIS Runtime enum LinearUnitId: length units with their size in meters.
package com.esri.arcgisruntime.geometry;

public enum LinearUnitId {
    METERS(1.0);

    final double meters;

    LinearUnitId(double meters) { this.meters = meters; }
}
