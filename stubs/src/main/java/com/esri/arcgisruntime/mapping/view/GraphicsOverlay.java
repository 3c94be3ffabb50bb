// Stand-in for the ArcGIS Runtime class GraphicsOverlay: an observable list of graphics above the map.
package com.esri.arcgisruntime.mapping.view;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class GraphicsOverlay {
    private final ObservableList<Graphic> graphics = FXCollections.observableArrayList();

    public ObservableList<Graphic> getGraphics() { return graphics; }
}
