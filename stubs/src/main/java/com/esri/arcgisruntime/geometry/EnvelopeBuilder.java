// Stand-in for the ArcGIS Runtime class EnvelopeBuilder: mutable bounds (with M) that build an Envelope.
package com.esri.arcgisruntime.geometry;

public class EnvelopeBuilder {
    private final SpatialReference sr;
    private double xMin = Double.NaN, yMin = Double.NaN, xMax = Double.NaN, yMax = Double.NaN, mMin = Double.NaN, mMax = Double.NaN;

    public EnvelopeBuilder(SpatialReference sr) { this.sr = sr; }

    public double getXMin() { return xMin; }

    public void setXMin(double v) { xMin = v; }

    public double getYMin() { return yMin; }

    public void setYMin(double v) { yMin = v; }

    public double getXMax() { return xMax; }

    public void setXMax(double v) { xMax = v; }

    public double getYMax() { return yMax; }

    public void setYMax(double v) { yMax = v; }

    public double getMMin() { return mMin; }

    public void setMMin(double v) { mMin = v; }

    public double getMMax() { return mMax; }

    public void setMMax(double v) { mMax = v; }

    public Envelope toGeometry() { return new Envelope(xMin, yMin, xMax, yMax, mMin, mMax, sr); }
}
