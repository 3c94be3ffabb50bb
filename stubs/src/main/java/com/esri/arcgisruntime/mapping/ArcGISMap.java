// Stand-in for the ArcGIS Runtime class ArcGISMap: basemap, operational layers, max scale and initial viewpoint.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.Loadable;

public class ArcGISMap extends Loadable {
    private final LayerList operationalLayers = new LayerList();
    private Basemap basemap;
    private double maxScale;
    private Viewpoint initialViewpoint;

    public ArcGISMap(Basemap basemap) { this.basemap = basemap; }

    public Basemap getBasemap() { return basemap; }

    public void setBasemap(Basemap basemap) {
        this.basemap = basemap;
        if (getLoadStatus() == LoadStatus.LOADED) basemap.loadAsync();
    }

    public LayerList getOperationalLayers() { return operationalLayers; }

    public double getMaxScale() { return maxScale; }

    public void setMaxScale(double maxScale) { this.maxScale = maxScale; }

    public Viewpoint getInitialViewpoint() { return initialViewpoint; }

    public void setInitialViewpoint(Viewpoint viewpoint) { initialViewpoint = viewpoint; }

    @Override protected void onLoad() { basemap.loadAsync(); }
}
