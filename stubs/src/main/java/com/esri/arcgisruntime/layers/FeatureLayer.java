// Stand-in for the ArcGIS Runtime class FeatureLayer: shows a feature table, with a definition expression and a selection.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.FeatureTable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class FeatureLayer extends Layer {
    private final FeatureTable featureTable;
    private final Set<Feature> selected = new LinkedHashSet<>();
    private String definitionExpression = "";

    public FeatureLayer(FeatureTable featureTable) { this.featureTable = featureTable; }

    public FeatureTable getFeatureTable() { return featureTable; }

    public String getDefinitionExpression() { return definitionExpression; }

    public void setDefinitionExpression(String expression) { definitionExpression = expression; }

    public void selectFeature(Feature feature) { selected.add(feature); }

    public void clearSelection() { selected.clear(); }

    public ListenableFuture<FeatureQueryResult> getSelectedFeaturesAsync() {
        return new ListenableFuture<>(new FeatureQueryResult(new ArrayList<>(selected)));
    }
}
