// Stand-in for the ArcGIS Runtime class WmtsLayer: a WMTS service layer that keeps its URI.
package com.esri.arcgisruntime.layers;

public class WmtsLayer extends Layer {
    private final String uri;

    public WmtsLayer(String uri) { this.uri = uri; }

    public String getUri() { return uri; }
}
