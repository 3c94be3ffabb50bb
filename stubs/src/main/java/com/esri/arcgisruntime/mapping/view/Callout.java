// Stand-in for the ArcGIS Runtime class Callout: a custom view shown on the map view at a map location.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Point;
import javafx.scene.Node;

public class Callout {
    private final MapView view;
    private Node customView;
    private Point location;
    private boolean visible;

    Callout(MapView view) { this.view = view; }

    public Node getCustomView() { return customView; }

    public void setCustomView(Node node) {
        if (visible && customView != null) view.children().remove(customView);
        customView = node;
        if (visible && node != null) view.children().add(node);
    }

    public void showCalloutAt(Point point) {
        location = point;
        if (!visible && customView != null) view.children().add(customView);
        visible = true;
        view.requestLayout();
    }

    public boolean isVisible() { return visible; }

    public void dismiss() {
        if (visible && customView != null) view.children().remove(customView);
        visible = false;
    }

    Point getLocation() { return location; }
}
