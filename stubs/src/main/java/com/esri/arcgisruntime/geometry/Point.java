// Stand-in for the ArcGIS Runtime class Point: x, y and optional z in a spatial reference.
package com.esri.arcgisruntime.geometry;

import java.util.function.UnaryOperator;
import org.json.JSONObject;

public class Point extends Geometry {
    private final double x, y, z;

    public Point(double x, double y) { this(x, y, Double.NaN, null); }

    public Point(double x, double y, SpatialReference sr) { this(x, y, Double.NaN, sr); }

    public Point(double x, double y, double z, SpatialReference sr) {
        super(sr);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    @Override public boolean isEmpty() { return Double.isNaN(x) || Double.isNaN(y); }

    @Override public Envelope getExtent() { return new Envelope(x, y, x, y, sr); }

    @Override JSONObject json() {
        JSONObject o = new JSONObject().put("x", num(x)).put("y", num(y));
        return Double.isNaN(z) ? o : o.put("z", z);
    }

    @Override Geometry map(UnaryOperator<Point> f, SpatialReference to) { return f.apply(this); }

    static boolean same(Point a, Point b) { return a.x == b.x && a.y == b.y; }
}
