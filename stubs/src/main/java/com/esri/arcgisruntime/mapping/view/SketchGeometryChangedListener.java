// Stand-in for the ArcGIS Runtime interface SketchGeometryChangedListener: told of each change to a sketch's geometry.
package com.esri.arcgisruntime.mapping.view;

public interface SketchGeometryChangedListener {
    void geometryChanged(SketchGeometryChangedEvent event);
}
