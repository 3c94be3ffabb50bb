// Stand-in for the ArcGIS Runtime class MarkerSymbol: a symbol drawn at a point.
package com.esri.arcgisruntime.symbology;

import javafx.scene.paint.Color;

public abstract class MarkerSymbol extends Symbol {
    MarkerSymbol(Color color) { super(color); }

    public static MarkerSymbol fromJson(String json) { return (MarkerSymbol) Symbol.fromJson(json); }
}
