// Stand-in for the ArcGIS Runtime class PartCollection: the parts of a multipart or its builder.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public class PartCollection extends ArrayList<Part> {
    public List<Point> getPartsAsPoints() {
        List<Point> all = new ArrayList<>();
        forEach(p -> all.addAll(p.points));
        return all;
    }
}
