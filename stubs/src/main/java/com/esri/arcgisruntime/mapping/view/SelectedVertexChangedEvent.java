// Stand-in for the ArcGIS Runtime class SelectedVertexChangedEvent: the sketch's selected vertex after a change.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Point;

public class SelectedVertexChangedEvent {
    private final Point selectedVertex;

    SelectedVertexChangedEvent(Point selectedVertex) { this.selectedVertex = selectedVertex; }

    public Point getSelectedVertex() { return selectedVertex; }
}
