// Stand-in for the ArcGIS Runtime class SimpleLineSymbol: a line with a dash style, colour and width.
package com.esri.arcgisruntime.symbology;

import javafx.scene.paint.Color;

public class SimpleLineSymbol extends LineSymbol {
    public enum Style { DASH, DASH_DOT, DASH_DOT_DOT, DOT, LONG_DASH, LONG_DASH_DOT, NULL, SHORT_DASH, SHORT_DASH_DOT, SHORT_DASH_DOT_DOT, SHORT_DOT, SOLID }

    final Style style;

    public SimpleLineSymbol(Style style, Color color, float width) {
        super(color, width);
        this.style = style;
    }

    @Override boolean covers(double x, double y) { return style != Style.NULL; }
}
