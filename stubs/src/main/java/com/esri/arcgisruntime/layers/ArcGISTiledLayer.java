// Stand-in for the ArcGIS Runtime class ArcGISTiledLayer: a tiled map service layer that keeps its URI.
package com.esri.arcgisruntime.layers;

public class ArcGISTiledLayer extends Layer {
    private final String uri;

    public ArcGISTiledLayer(String uri) { this.uri = uri; }

    public String getUri() { return uri; }
}
