// Stand-in for the ArcGIS Runtime enum LoadStatus: where a loadable resource is in its loading.
package com.esri.arcgisruntime.loadable;

public enum LoadStatus { NOT_LOADED, LOADING, LOADED, FAILED_TO_LOAD }
