// Stand-in for the ArcGIS Runtime class LayerList: the ordered layers of a map or basemap.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;
import java.util.ArrayList;

public class LayerList extends ArrayList<Layer> {
    LayerList() {}
}
