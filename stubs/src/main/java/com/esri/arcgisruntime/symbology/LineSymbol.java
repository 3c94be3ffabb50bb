// Stand-in for the ArcGIS Runtime class LineSymbol: a coloured line of a width in points.
package com.esri.arcgisruntime.symbology;

import java.util.List;
import javafx.scene.paint.Color;

public abstract class LineSymbol extends Symbol {
    final float width;

    LineSymbol(Color color, float width) {
        super(color);
        this.width = width;
    }

    public static LineSymbol fromJson(String json) { return (LineSymbol) Symbol.fromJson(json); }

    @Override double margin() { return width / 2; }

    boolean strokes(double x, double y, double k, List<double[]> rings, boolean closed) {
        // No dash pattern is traced, so this stub draws dashed styles solid, unlike ArcGIS
        // Runtime.
        return covers(x, y) && distance(x, y, rings, closed) <= Math.max(width * k / 2, 0.5);
    }

    @Override Color paint(double x, double y, int w, int h, double k, List<double[]> rings) {
        return strokes(x, y, k, rings, false) ? color : null;
    }
}
