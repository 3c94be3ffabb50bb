// Stand-in for the ArcGIS Runtime class FillSymbol: a coloured area with an optional outline.
package com.esri.arcgisruntime.symbology;

import java.util.List;
import javafx.scene.paint.Color;

public abstract class FillSymbol extends Symbol {
    final LineSymbol outline;

    FillSymbol(Color color, LineSymbol outline) {
        super(color);
        this.outline = outline;
    }

    public static FillSymbol fromJson(String json) { return (FillSymbol) Symbol.fromJson(json); }

    @Override double margin() { return outline == null ? 0 : outline.margin(); }

    @Override Color paint(double x, double y, int w, int h, double k, List<double[]> rings) {
        // This stub draws any outline dash style solid, unlike ArcGIS Runtime, which dashes it.
        if (outline != null && outline.strokes(x, y, k, rings, true)) return outline.color;
        boolean inside = false;
        for (double[] r : rings) for (int i = 0, j = r.length - 2; i < r.length; j = i, i += 2)
            if ((r[i + 1] > y) != (r[j + 1] > y) && x < (r[j] - r[i]) * (y - r[i + 1]) / (r[j + 1] - r[i + 1]) + r[i]) inside = !inside;
        return inside && covers(x, y) ? color : null;
    }
}
