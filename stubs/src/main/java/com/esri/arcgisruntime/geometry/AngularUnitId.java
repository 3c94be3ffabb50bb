// Stand-in for the ArcGIS Runtime enum AngularUnitId: angle units.
package com.esri.arcgisruntime.geometry;

public enum AngularUnitId { DEGREES }
