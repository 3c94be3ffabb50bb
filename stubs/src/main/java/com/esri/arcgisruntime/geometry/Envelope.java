// Stand-in for the ArcGIS Runtime class Envelope: an axis-aligned rectangle with optional M range.
package com.esri.arcgisruntime.geometry;

import java.util.function.UnaryOperator;
import org.json.JSONObject;

public class Envelope extends Geometry {
    private final double xMin, yMin, xMax, yMax, mMin, mMax;

    public Envelope(Point center, double width, double height) {
        this(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2,
                center.getY() + height / 2, Double.NaN, Double.NaN, center.getSpatialReference());
    }

    public Envelope(double xMin, double yMin, double xMax, double yMax, SpatialReference sr) {
        this(xMin, yMin, xMax, yMax, Double.NaN, Double.NaN, sr);
    }

    Envelope(double xMin, double yMin, double xMax, double yMax, double mMin, double mMax, SpatialReference sr) {
        super(sr);
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
        this.mMin = mMin;
        this.mMax = mMax;
    }

    public double getXMin() { return xMin; }

    public double getYMin() { return yMin; }

    public double getXMax() { return xMax; }

    public double getYMax() { return yMax; }

    public double getWidth() { return xMax - xMin; }

    public double getHeight() { return yMax - yMin; }

    public Point getCenter() { return new Point((xMin + xMax) / 2, (yMin + yMax) / 2, sr); }

    @Override public boolean isEmpty() { return Double.isNaN(xMin) || Double.isNaN(yMin) || Double.isNaN(xMax) || Double.isNaN(yMax); }

    @Override public Envelope getExtent() { return this; }

    @Override JSONObject json() {
        JSONObject o = new JSONObject().put("xmin", num(xMin)).put("ymin", num(yMin)).put("xmax", num(xMax)).put("ymax", num(yMax));
        return Double.isNaN(mMin) ? o : o.put("mmin", mMin).put("mmax", num(mMax));
    }

    Envelope union(Envelope o) {
        if (o.isEmpty()) return this;
        SpatialReference r = sr != null ? sr : o.sr;
        if (isEmpty()) return new Envelope(o.xMin, o.yMin, o.xMax, o.yMax, r);
        return new Envelope(Math.min(xMin, o.xMin), Math.min(yMin, o.yMin), Math.max(xMax, o.xMax), Math.max(yMax, o.yMax), r);
    }

    static Envelope empty(SpatialReference sr) { return new Envelope(Double.NaN, Double.NaN, Double.NaN, Double.NaN, sr); }

    @Override Geometry map(UnaryOperator<Point> f, SpatialReference to) {
        Point a = f.apply(new Point(xMin, yMin, sr)), b = f.apply(new Point(xMax, yMax, sr));
        return new Envelope(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.max(a.getX(), b.getX()),
                Math.max(a.getY(), b.getY()), mMin, mMax, to);
    }
}
