// Stand-in for the ArcGIS Runtime enum GeodeticCurveType: the curve geodetic distances follow.
package com.esri.arcgisruntime.geometry;

public enum GeodeticCurveType { GEODESIC }
