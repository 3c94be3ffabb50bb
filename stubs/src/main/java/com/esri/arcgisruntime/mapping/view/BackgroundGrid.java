// Stand-in for the ArcGIS Runtime class BackgroundGrid: the colours the map view's background is drawn in.
package com.esri.arcgisruntime.mapping.view;

import javafx.scene.paint.Color;

public class BackgroundGrid {
    private Color color = Color.rgb(192, 192, 192), gridLineColor = Color.WHITE;
    private float gridLineWidth = 0.1f;

    public Color getColor() { return color; }

    public void setColor(Color color) { this.color = color; }

    public Color getGridLineColor() { return gridLineColor; }

    public void setGridLineColor(Color color) { gridLineColor = color; }

    public float getGridLineWidth() { return gridLineWidth; }

    public void setGridLineWidth(float width) { gridLineWidth = width; }
}
