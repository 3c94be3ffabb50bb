// Stand-in for the ArcGIS Runtime enum SketchCreationMode: the kind of geometry a sketch builds.
package com.esri.arcgisruntime.mapping.view;

public enum SketchCreationMode { POINT, POLYLINE, POLYGON }
