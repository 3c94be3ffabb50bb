// Stand-in for the ArcGIS Runtime class ProximityResult: the distance to the nearest coordinate of a geometry.
package com.esri.arcgisruntime.geometry;

public class ProximityResult {
    private final double distance;

    ProximityResult(double distance) { this.distance = distance; }

    public double getDistance() { return distance; }
}
