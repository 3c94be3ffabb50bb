// Stand-in for the ArcGIS Runtime class FeatureQueryResult: the features a query or selection returned.
package com.esri.arcgisruntime.data;

import java.util.Iterator;
import java.util.List;

public class FeatureQueryResult implements Iterable<Feature> {
    private final List<Feature> features;

    public FeatureQueryResult(List<Feature> features) { this.features = List.copyOf(features); }

    @Override public Iterator<Feature> iterator() { return features.iterator(); }
}
