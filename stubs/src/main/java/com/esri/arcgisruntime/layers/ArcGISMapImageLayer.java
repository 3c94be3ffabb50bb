// Stand-in for the ArcGIS Runtime class ArcGISMapImageLayer: a map image service layer that keeps its URI.
package com.esri.arcgisruntime.layers;

public class ArcGISMapImageLayer extends Layer {
    private final String uri;

    public ArcGISMapImageLayer(String uri) { this.uri = uri; }

    public String getUri() { return uri; }
}
