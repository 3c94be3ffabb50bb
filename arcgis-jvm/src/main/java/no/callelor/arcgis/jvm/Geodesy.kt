/*
 * Geometry helpers for coordinates in spatial reference 25833. One gives the geodesic distance
 * between two points, and the other gives a rounded slope percentage at each vertex of a 3D line.
 * Both wrap tuples as ArcGIS points and let GeometryEngine do the measuring.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.geometry.AngularUnit
import com.esri.arcgisruntime.geometry.AngularUnitId
import com.esri.arcgisruntime.geometry.GeodeticCurveType
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.LinearUnit
import com.esri.arcgisruntime.geometry.LinearUnitId
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.geometry.SpatialReference
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * Calculates the geodesic distance between two points in EPSG:25833.
 */
fun geodesicDistanceMeters(
    p1: Pair<Double, Double>,
    p2: Pair<Double, Double>
): Double? {
    val a = Point(p1.first, p1.second, SpatialReference.create(25833))
    val b = Point(p2.first, p2.second, SpatialReference.create(25833))
    // Null when the engine gives no result.
    return GeometryEngine.distanceGeodetic(
        a,
        b,
        LinearUnit(LinearUnitId.METERS),
        AngularUnit(AngularUnitId.DEGREES),
        GeodeticCurveType.GEODESIC
    )?.distance
}

/**
 * Computes slope percentage for a sequence of points.
 */
fun computeSlopePercentages(points: List<Triple<Double, Double, Double>>, stepMeters: Double): List<Double> {
    val sr = SpatialReference.create(25833)
    val pts = points.map { Point(it.first, it.second, it.third, sr) }
    val builder = PolylineBuilder(sr)
    pts.forEach(builder::addPoint)
    val polyline = builder.toGeometry()

    var distanceFromStart = 0.0
    val result = mutableListOf<Double>()
    pts.forEachIndexed { index, point ->
        val previous = pts.getOrNull(index - 1) ?: pts.first()
        if (index != 0) {
            // Horizontal distance only; index 0 adds nothing, and an empty list never enters this
            // loop and returns an empty list.
            distanceFromStart += hypot(point.x - previous.x, point.y - previous.y)
        }
        // Points stepMeters behind and ahead along the line; the vertex itself stands in when the
        // engine returns null.
        val p1 = GeometryEngine.createPointAlong(polyline, distanceFromStart - stepMeters) ?: point
        val p2 = GeometryEngine.createPointAlong(polyline, distanceFromStart + stepMeters) ?: point
        val run = hypot(p2.x - p1.x, p2.y - p1.y)
        val rise = p2.z - p1.z
        // Example: rise 2 over run 40 gives 5.0; a zero run gives 0.0.
        result += if (run == 0.0) 0.0 else (rise / run * 100).roundToInt().toDouble()
    }
    return result
}
