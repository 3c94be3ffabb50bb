// Stand-in for the ArcGIS Runtime class Viewpoint: a target geometry with scale and rotation.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;

public class Viewpoint {
    public enum Type { CENTER_AND_SCALE, BOUNDING_GEOMETRY }

    private final Geometry targetGeometry;
    private final double targetScale, rotation;

    public Viewpoint(Geometry targetExtent) { this(targetExtent, Double.NaN, 0); }

    public Viewpoint(Point center, double scale) { this(center, scale, 0); }

    public Viewpoint(Point center, double scale, double rotation) { this((Geometry) center, scale, rotation); }

    private Viewpoint(Geometry target, double scale, double rotation) {
        targetGeometry = target;
        targetScale = scale;
        this.rotation = rotation;
    }

    public Geometry getTargetGeometry() { return targetGeometry; }

    public double getTargetScale() { return targetScale; }

    public double getRotation() { return rotation; }
}
