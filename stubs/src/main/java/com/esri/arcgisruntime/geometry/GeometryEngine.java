// Stand-in for the ArcGIS Runtime class GeometryEngine: planar measures, extents, projection (proj4j) and geodesics (GeographicLib).
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.sf.geographiclib.Geodesic;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public final class GeometryEngine {
    private static final Map<String, CoordinateTransform> TRANSFORMS = new ConcurrentHashMap<>();
    private static final SpatialReference WGS84 = SpatialReference.create(4326);

    private GeometryEngine() {}

    public static Envelope combineExtents(Iterable<? extends Geometry> geometries) {
        Envelope e = Envelope.empty(null);
        for (Geometry g : geometries) e = e.union(g.getExtent());
        return e;
    }

    public static double length(Geometry g) {
        double sum = 0;
        for (List<Point> path : paths(g)) for (int i = 1; i < path.size(); i++) sum += dist(path.get(i - 1), path.get(i));
        return sum;
    }

    public static double area(Geometry g) {
        double sum = 0;
        if (g instanceof Polygon) for (List<Point> ring : paths(g))
            for (int i = 1; i < ring.size(); i++) sum += ring.get(i - 1).getX() * ring.get(i).getY() - ring.get(i).getX() * ring.get(i - 1).getY();
        return Math.abs(sum / 2);
    }

    public static Point createPointAlong(Polyline line, double distance) {
        Point last = null;
        double d = Math.max(0, distance);
        for (List<Point> path : line.parts) for (Point p : path) {
            if (last != null) {
                double len = dist(last, p);
                if (d <= len) {
                    double t = len == 0 ? 0 : d / len;
                    return new Point(last.getX() + t * (p.getX() - last.getX()), last.getY() + t * (p.getY() - last.getY()),
                            last.getZ() + t * (p.getZ() - last.getZ()), line.sr);
                }
                d -= len;
            }
            last = p;
        }
        return last == null ? null : new Point(last.getX(), last.getY(), last.getZ(), line.sr);
    }

    public static GeodeticDistanceResult distanceGeodetic(Point a, Point b, LinearUnit unit, AngularUnit angularUnit, GeodeticCurveType type) {
        // The angular unit and curve type are ignored: the distance is always the WGS84 geodesic
        // and no azimuths are set, whereas ArcGIS Runtime honours the curve type and returns
        // azimuths.
        return new GeodeticDistanceResult(unit.fromMeters(meters(a, b)));
    }

    /**
     * maxDeviation is ignored, and the nearest point is picked by planar distance in the
     * geometry's own spatial reference; ArcGIS Runtime searches geodesically and also returns the
     * coordinate.
     */
    public static ProximityResult nearestCoordinateGeodetic(Geometry g, Point point, double maxDeviation, LinearUnit unit) {
        Point q = (Point) project(point, g.sr), best = null;
        double bestD = Double.POSITIVE_INFINITY;
        for (List<Point> path : paths(g)) for (int i = 0; i < path.size(); i++) {
            Point a = path.get(i), b = path.get(Math.min(i + 1, path.size() - 1));
            double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), l2 = dx * dx + dy * dy;
            double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((q.getX() - a.getX()) * dx + (q.getY() - a.getY()) * dy) / l2));
            Point c = new Point(a.getX() + t * dx, a.getY() + t * dy, q.getSpatialReference());
            if (dist(c, q) < bestD) { bestD = dist(c, q); best = c; }
        }
        return new ProximityResult(best == null ? Double.NaN : unit.fromMeters(meters(q, best)));
    }

    public static Geometry project(Geometry g, SpatialReference to) {
        if (g.sr == null || to == null || g.sr.equals(to) || g.isEmpty()) return g;
        CoordinateTransform t = TRANSFORMS.computeIfAbsent(g.sr.wkid + ">" + to.wkid, k -> {
            CRSFactory f = new CRSFactory();
            return new CoordinateTransformFactory().createTransform(f.createFromName("EPSG:" + g.sr.wkid), f.createFromName("EPSG:" + to.wkid));
        });
        return g.map(p -> {
            ProjCoordinate c = new ProjCoordinate();
            synchronized (t) { t.transform(new ProjCoordinate(p.getX(), p.getY()), c); }
            return new Point(c.x, c.y, p.getZ(), to);
        }, to);
    }

    private static double meters(Point a, Point b) {
        Point p = (Point) project(a, WGS84), q = (Point) project(b, WGS84);
        return Geodesic.WGS84.Inverse(p.getY(), p.getX(), q.getY(), q.getX()).s12;
    }

    private static double dist(Point a, Point b) { return Math.hypot(b.getX() - a.getX(), b.getY() - a.getY()); }

    private static List<List<Point>> paths(Geometry g) {
        List<List<Point>> out = new ArrayList<>();
        if (g instanceof Point p) out.add(List.of(p));
        else if (g instanceof Envelope e) out.add(List.of(new Point(e.getXMin(), e.getYMin()), new Point(e.getXMax(), e.getYMin()),
                new Point(e.getXMax(), e.getYMax()), new Point(e.getXMin(), e.getYMax()), new Point(e.getXMin(), e.getYMin())));
        else for (List<Point> part : ((Multipart) g).parts) {
            List<Point> path = new ArrayList<>(part);
            if (g instanceof Polygon && !part.isEmpty()) path.add(part.get(0));
            out.add(path);
        }
        return out;
    }
}
