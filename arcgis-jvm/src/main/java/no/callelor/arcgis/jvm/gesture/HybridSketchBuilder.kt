package no.callelor.arcgis.jvm.gesture

import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.LinearUnit
import com.esri.arcgisruntime.geometry.LinearUnitId
import com.esri.arcgisruntime.geometry.Multipart
import com.esri.arcgisruntime.geometry.Part
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PointCollection
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.PolylineBuilder
import no.callelor.common.model.map.sketch.PathSmoother
import no.callelor.common.model.map.sketch.RingSelector

/**
 * Builds geometry directly from the sampled points by appending them to the
 * target part of [base].
 * Works with both Polygon and Polyline geometries.
 *
 * Optionally smooths the samples when [smooth] is true, using
 * [smoothingToleranceMeters], or 3 meters when that value is not a positive
 * finite number.
 */
internal fun buildHybridGeometry(
    base: Multipart,
    partIndex: Int,
    samples: List<Point>,
    smoothingToleranceMeters: Double,
    smooth: Boolean,
): Geometry {
    // Any other Multipart subtype fails here with an IllegalStateException.
    val builder = when (base) {
        is Polygon -> PolygonBuilder(base)
        is Polyline -> PolylineBuilder(base)
        else -> error("Hybrid sketch requires polygon or polyline")
    }
    // Guarantees at least one part, so lastIndex is never -1; coerceIn(0, -1) below would throw.
    if (builder.parts.isEmpty()) {
        builder.parts.add(Part(base.spatialReference))
    }
    // A negative index on a polygon lets the ring selector choose the target ring.
    val targetIndex = (
        if (partIndex >= 0) {
            // An index past the last part is clamped to it, so 5 with three parts targets part 2.
            partIndex
        } else if (base is Polygon) {
            RingSelector.selectRing(
                builder.parts.map { part -> part.points.map { point -> point.x to point.y } },
            )
        } else {
            // A negative index on a polyline is clamped to 0, so the first part is extended.
            partIndex
        }
    ).coerceIn(0, builder.parts.lastIndex)
    val targetPart = builder.parts[targetIndex]
    // Drop the duplicate closing vertex of a polygon ring before appending new points.
    if (base is Polygon && targetPart.pointCount > 1 && targetPart.startPoint == targetPart.endPoint) {
        targetPart.removePoint(targetPart.pointCount - 1)
    }
    val smoothed = if (smooth) {
        PathSmoother.smoothSamples(
            samples = samples,
            toleranceMeters = smoothingToleranceMeters.takeIf { it.isFinite() && it > 0.0 } ?: 3.0,
        ) { point, start, end ->
            distanceToSegmentMeters(base, point, start, end)
        }
    } else {
        samples
    }
    // For polygons, the samples are snapped against the ring's existing vertices.
    val anchored = if (base is Polygon) {
        // The ring snapshot is taken after its closing vertex was dropped, and the raw samples are
        // passed alongside the smoothed ones.
        PathSmoother.snapCoordinates(targetPart.points.toList(), samples, smoothed) { it.toCoordinatePairs() }
    } else {
        smoothed
    }
    anchored.forEach { point ->
        if (targetPart.endPoint != point) {
            targetPart.addPoint(point)
        }
    }
    return builder.toGeometry()
}

/**
 * Measured geodetically, so the smoothing tolerance stays in meters whatever unit the spatial
 * reference uses.
 */
private fun distanceToSegmentMeters(base: Multipart, point: Point, start: Point, end: Point): Double {
    val segment = Polyline(PointCollection(listOf(start, end), base.spatialReference))
    return GeometryEngine.nearestCoordinateGeodetic(segment, point, Double.NaN, LinearUnit(LinearUnitId.METERS)).distance
}

private fun Point.toCoordinatePairs(): Pair<Double, Double> = x to y
