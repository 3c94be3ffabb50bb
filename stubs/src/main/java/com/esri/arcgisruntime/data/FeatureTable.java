// Stand-in for the ArcGIS Runtime class FeatureTable: features held in memory, added and queried by extent.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FeatureTable {
    private final List<Feature> features = new ArrayList<>();
    private long nextObjectId = 1;

    public Feature createFeature(Map<String, Object> attributes, Geometry geometry) {
        return new Feature(new LinkedHashMap<>(attributes), geometry);
    }

    public ListenableFuture<Void> addFeatureAsync(Feature feature) {
        feature.getAttributes().putIfAbsent("OBJECTID", nextObjectId++);
        features.add(feature);
        return new ListenableFuture<>(null);
    }

    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query) {
        List<Feature> found = new ArrayList<>();
        for (Feature f : features) {
            Geometry g = f.getGeometry();
            // This stub filters only by overlap of the two extents and ignores any where clause,
            // whereas ArcGIS Runtime tests the actual geometries and applies the where clause.
            if (query.getGeometry() != null && (g == null || !meets(GeometryEngine.project(query.getGeometry(), g.getSpatialReference()).getExtent(), g.getExtent()))) continue;
            found.add(g == null || query.getOutSpatialReference() == null ? f
                    : new Feature(f.getAttributes(), GeometryEngine.project(g, query.getOutSpatialReference())));
        }
        return new ListenableFuture<>(new FeatureQueryResult(found));
    }

    private static boolean meets(Envelope a, Envelope b) {
        return a.getXMin() <= b.getXMax() && b.getXMin() <= a.getXMax() && a.getYMin() <= b.getYMax() && b.getYMin() <= a.getYMax();
    }
}
