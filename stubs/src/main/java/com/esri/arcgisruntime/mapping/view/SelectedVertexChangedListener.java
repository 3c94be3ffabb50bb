// Stand-in for the ArcGIS Runtime interface SelectedVertexChangedListener: told when a sketch's selected vertex changes.
package com.esri.arcgisruntime.mapping.view;

public interface SelectedVertexChangedListener {
    void selectedVertexChanged(SelectedVertexChangedEvent event);
}
