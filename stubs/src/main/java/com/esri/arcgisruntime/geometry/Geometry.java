// Stand-in for the ArcGIS Runtime class Geometry: immutable shape with a spatial reference and Esri JSON form.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Geometry {
    final SpatialReference sr;

    Geometry(SpatialReference sr) { this.sr = sr; }

    public SpatialReference getSpatialReference() { return sr; }

    public abstract boolean isEmpty();

    public abstract Envelope getExtent();

    abstract JSONObject json();

    abstract Geometry map(UnaryOperator<Point> f, SpatialReference to);

    public String toJson() {
        JSONObject o = json();
        if (sr != null) o.put("spatialReference", new JSONObject().put("wkid", sr.wkid));
        return o.toString();
    }

    public static Geometry fromJson(String json) {
        JSONObject o = new JSONObject(json);
        JSONObject s = o.optJSONObject("spatialReference");
        SpatialReference sr = s == null || !s.has("wkid") ? null : SpatialReference.create(s.getInt("wkid"));
        if (o.has("x")) return new Point(o.optDouble("x"), o.optDouble("y"), o.optDouble("z"), sr);
        if (o.has("xmin")) return new Envelope(o.optDouble("xmin"), o.optDouble("ymin"), o.optDouble("xmax"),
                o.optDouble("ymax"), o.optDouble("mmin"), o.optDouble("mmax"), sr);
        // Any JSON without x, xmin or rings is read as paths, so a multipoint with points throws a
        // JSONException here, while ArcGIS Runtime reads it as a Multipoint.
        boolean rings = o.has("rings");
        List<List<Point>> parts = new ArrayList<>();
        for (Object path : o.getJSONArray(rings ? "rings" : "paths")) {
            List<Point> part = new ArrayList<>();
            for (Object c : (JSONArray) path) {
                JSONArray a = (JSONArray) c;
                part.add(new Point(a.getDouble(0), a.getDouble(1), a.optDouble(2), sr));
            }
            if (rings && part.size() > 1 && Point.same(part.get(0), part.get(part.size() - 1))) part.remove(part.size() - 1);
            parts.add(part);
        }
        return rings ? new Polygon(parts, sr) : new Polyline(parts, sr);
    }

    static Object num(double d) { return Double.isNaN(d) ? JSONObject.NULL : d; }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && toJson().equals(((Geometry) o).toJson());
    }

    @Override public int hashCode() { return toJson().hashCode(); }
}
