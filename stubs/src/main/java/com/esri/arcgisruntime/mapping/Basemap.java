// Stand-in for the ArcGIS Runtime class Basemap: the base layers under a map's operational layers.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.loadable.Loadable;

public class Basemap extends Loadable {
    private final LayerList baseLayers = new LayerList();

    public Basemap(Layer baseLayer) { baseLayers.add(baseLayer); }

    public LayerList getBaseLayers() { return baseLayers; }
}
