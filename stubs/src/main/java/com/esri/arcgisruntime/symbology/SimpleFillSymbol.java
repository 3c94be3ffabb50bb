// Stand-in for the ArcGIS Runtime class SimpleFillSymbol: a solid or hatched fill with an outline.
package com.esri.arcgisruntime.symbology;

import javafx.scene.paint.Color;

public class SimpleFillSymbol extends FillSymbol {
    public enum Style { BACKWARD_DIAGONAL, CROSS, DIAGONAL_CROSS, FORWARD_DIAGONAL, HORIZONTAL, NULL, SOLID, VERTICAL }

    private final Style style;

    public SimpleFillSymbol(Style style, Color color, LineSymbol outline) {
        super(color, outline);
        this.style = style;
    }

    @Override boolean covers(double x, double y) {
        boolean h = y % 8 < 1, v = x % 8 < 1, f = (x + y) % 8 < 1.5, b = Math.abs(x - y) % 8 < 1.5;
        return switch (style) {
            case SOLID -> true;
            case NULL -> false;
            case HORIZONTAL -> h;
            case VERTICAL -> v;
            case CROSS -> h || v;
            case FORWARD_DIAGONAL -> f;
            case BACKWARD_DIAGONAL -> b;
            case DIAGONAL_CROSS -> f || b;
        };
    }
}
