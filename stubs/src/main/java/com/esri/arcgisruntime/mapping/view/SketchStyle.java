// Stand-in for the ArcGIS Runtime class SketchStyle: the symbols a sketch's vertices are drawn with.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.symbology.Symbol;

public class SketchStyle {
    /**
     * Each symbol starts null here, unlike the ArcGIS SketchStyle, which comes with default vertex
     * symbols.
     */
    private Symbol vertexSymbol, selectedVertexSymbol, midVertexSymbol, selectedMidVertexSymbol;

    public Symbol getVertexSymbol() { return vertexSymbol; }

    public void setVertexSymbol(Symbol s) { vertexSymbol = s; }

    public Symbol getSelectedVertexSymbol() { return selectedVertexSymbol; }

    public void setSelectedVertexSymbol(Symbol s) { selectedVertexSymbol = s; }

    public Symbol getMidVertexSymbol() { return midVertexSymbol; }

    public void setMidVertexSymbol(Symbol s) { midVertexSymbol = s; }

    public Symbol getSelectedMidVertexSymbol() { return selectedMidVertexSymbol; }

    public void setSelectedMidVertexSymbol(Symbol s) { selectedMidVertexSymbol = s; }
}
