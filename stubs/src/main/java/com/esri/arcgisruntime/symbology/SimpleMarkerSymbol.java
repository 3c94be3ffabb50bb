// Stand-in for the ArcGIS Runtime class SimpleMarkerSymbol: a shaped, coloured marker of a size in points, with an outline.
package com.esri.arcgisruntime.symbology;

import java.util.List;
import javafx.scene.paint.Color;

public class SimpleMarkerSymbol extends MarkerSymbol {
    public enum Style { CIRCLE, CROSS, DIAMOND, SQUARE, TRIANGLE, X }

    private final Style style;
    private final float size;
    private SimpleLineSymbol outline;

    public SimpleMarkerSymbol(Style style, Color color, float size) {
        super(color);
        this.style = style;
        this.size = size;
    }

    public SimpleLineSymbol getOutline() { return outline; }

    public void setOutline(SimpleLineSymbol outline) { this.outline = outline; }

    @Override Color paint(double x, double y, int w, int h, double k, List<double[]> rings) {
        double dx = x - w / 2.0, dy = y - h / 2.0, r = size * k / 2;
        if (!in(dx, dy, r)) return null;
        return outline != null && outline.covers(x, y) && !in(dx, dy, r - outline.width * k) ? outline.color : color;
    }

    private boolean in(double dx, double dy, double r) {
        double ax = Math.abs(dx), ay = Math.abs(dy), t = r / 4;
        return switch (style) {
            case CIRCLE -> Math.hypot(dx, dy) <= r;
            case SQUARE -> Math.max(ax, ay) <= r;
            case DIAMOND -> ax + ay <= r;
            case TRIANGLE -> dy <= r && ax <= (dy + r) / 2;
            case CROSS -> Math.max(ax, ay) <= r && Math.min(ax, ay) <= t;
            case X -> Math.max(ax, ay) <= r * 0.71 && Math.abs(ax - ay) <= t * 1.41;
        };
    }
}
