// Stand-in for the ArcGIS Runtime class PointBuilder: mutable x and y that build a Point.
package com.esri.arcgisruntime.geometry;

public class PointBuilder {
    private final SpatialReference sr;
    private double x = Double.NaN, y = Double.NaN;

    public PointBuilder(SpatialReference sr) { this.sr = sr; }

    public double getX() { return x; }

    public void setX(double x) { this.x = x; }

    public double getY() { return y; }

    public void setY(double y) { this.y = y; }

    public Point toGeometry() { return new Point(x, y, sr); }
}
