// Stand-in for the ArcGIS Runtime class SketchEditConfiguration: how a sketch's vertices and parts may be edited.
package com.esri.arcgisruntime.mapping.view;

public class SketchEditConfiguration {
    private boolean requireSelectionBeforeDrag = true, allowPartSelection = true;

    public boolean isRequireSelectionBeforeDrag() { return requireSelectionBeforeDrag; }

    public void setRequireSelectionBeforeDrag(boolean value) { requireSelectionBeforeDrag = value; }

    public boolean isAllowPartSelection() { return allowPartSelection; }

    public void setAllowPartSelection(boolean value) { allowPartSelection = value; }
}
