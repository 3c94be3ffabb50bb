// Stand-in for the ArcGIS Runtime class ArcGISVectorTiledLayer: a vector tile service layer that keeps its URI.
package com.esri.arcgisruntime.layers;

public class ArcGISVectorTiledLayer extends Layer {
    private final String uri;

    public ArcGISVectorTiledLayer(String uri) { this.uri = uri; }

    public String getUri() { return uri; }
}
