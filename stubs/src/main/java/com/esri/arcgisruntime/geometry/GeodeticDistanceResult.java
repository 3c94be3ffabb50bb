// Stand-in for the ArcGIS Runtime class GeodeticDistanceResult: a geodetic distance in the asked unit.
package com.esri.arcgisruntime.geometry;

public class GeodeticDistanceResult {
    private final double distance;

    GeodeticDistanceResult(double distance) { this.distance = distance; }

    public double getDistance() { return distance; }
}
