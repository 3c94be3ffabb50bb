// Stand-in for the ArcGIS Runtime class ServiceFeatureTable: a feature table that keeps its service URI.
package com.esri.arcgisruntime.data;

public class ServiceFeatureTable extends FeatureTable {
    private final String uri;

    public ServiceFeatureTable(String uri) { this.uri = uri; }

    public String getUri() { return uri; }
}
