// Stand-in for the ArcGIS Runtime enum AnimationCurve: the easing of an animated viewpoint change.
package com.esri.arcgisruntime.mapping.view;

public enum AnimationCurve { EASE_IN_OUT_CUBIC }
