/*
 * Checks buildHybridGeometry, which appends a stroke of points to one part of a multipart
 * geometry. The arguments are the geometry, a part index where a negative value picks a part
 * itself, the stroke, a tolerance, and a flag that turns smoothing on. Helpers build points as
 * offsets from a base coordinate in spatial reference 25833, and parts() turns the result back
 * into those offsets.
 */
package no.callelor.arcgis.jvm.gesture

import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.Multipart
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PointCollection
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.SpatialReference
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HybridSketchBuilderTest {
    private val sr = SpatialReference.create(25833)
    private fun p(x: Double, y: Double) = Point(500_000.0 + x, 6_650_000.0 + y, sr)
    private fun pts(vararg xy: Int) = xy.toList().chunked(2).map { (x, y) -> p(x.toDouble(), y.toDouble()) }
    private fun Geometry.parts() = (this as Multipart).parts.map { part ->
        part.points.map { (it.x - 500_000.0).toInt() to (it.y - 6_650_000.0).toInt() }
    }
    /**
     * Builds a polygon from JSON rings, so the rings are passed in exactly as listed.
     */
    private fun rings(vararg rings: List<Point>) = Geometry.fromJson(
        """{"rings":${rings.map { r -> r.map { "[${it.x},${it.y}]" } }},"spatialReference":{"wkid":25833}}""") as Multipart

    @Test
    fun `a polyline stroke is appended to its part without repeating the end`() {
        val line = Geometry.fromJson("""{"paths":[[[500000,6650000],[500010,6650000]],[[500000,6650050],[500010,6650050]]],"spatialReference":{"wkid":25833}}""") as Multipart
        // Part 1 ends at 10, 50, so the stroke's first point is not repeated and only 20, 60 is
        // added. Part 0 is left as it was.
        val built = buildHybridGeometry(line, 1, pts(10, 50, 20, 60), 3.0, false)
        assertEquals(listOf(listOf(0 to 0, 10 to 0), listOf(0 to 50, 10 to 50, 20 to 60)), built.parts())
        // An empty polyline with index -1 gets the stroke as its only part.
        val empty = buildHybridGeometry(Polyline(PointCollection(emptyList(), sr)), -1, pts(1, 1, 2, 2), 3.0, false)
        assertEquals(listOf(listOf(1 to 1, 2 to 2)), empty.parts())
    }

    @Test
    fun `a closed polygon ring is reopened before the stroke is appended`() {
        val ring = Polygon(PointCollection(pts(0, 0, 0, 10, 10, 10, 10, 0, 0, 0), sr))
        val built = buildHybridGeometry(ring, 0, pts(20, 0, 20, -10), 3.0, false)
        // The closing copy of 0, 0 is dropped before the stroke is added, and the result is not
        // closed again.
        assertEquals(listOf(listOf(0 to 0, 0 to 10, 10 to 10, 10 to 0, 20 to 0, 20 to -10)), built.parts())
    }

    @Test
    fun `a negative part index appends to the largest ring`() {
        val small = pts(0, 0, 0, 1, 1, 1)
        val big = pts(100, 100, 100, 200, 200, 200)
        val built = buildHybridGeometry(rings(small, big), -1, pts(300, 300), 3.0, false)
        // The ring with 100-unit sides is larger than the one with 1-unit sides, so it gets the
        // stroke point and grows from 3 to 4 vertices.
        assertEquals(listOf(3, 4), built.parts().map { it.size })
    }

    @Test
    fun `smoothing drops near-collinear samples, snapping keeps the raw ends and no repeated vertex`() {
        val ring = rings(pts(0, 0, 0, 10, 10, 10))
        // The stroke starts on the ring's last vertex, and its sample at 0, 10 matches a vertex
        // already in the ring.
        val stroke = pts(10, 10, 20, 20, 30, 30, 40, 31, 50, 30, 0, 10, 60, 50)
        // A tolerance that is not positive falls back to 3 m.
        val built = buildHybridGeometry(ring, 0, stroke, 0.0, true)
        // Smoothing keeps 30, 30 and 50, 30 and ends on the raw last point 60, 50. It drops 20, 20
        // and 40, 31, and neither 10, 10 nor 0, 10 is added again.
        assertEquals(listOf(listOf(0 to 0, 0 to 10, 10 to 10, 30 to 30, 50 to 30, 60 to 50)), built.parts())
        val raw = buildHybridGeometry(ring, 0, stroke, 0.0, false)
        // Without smoothing every sample stays, except the two that would repeat an existing
        // vertex.
        assertEquals(listOf(0 to 0, 0 to 10, 10 to 10, 20 to 20, 30 to 30, 40 to 31, 50 to 30, 60 to 50), raw.parts()[0])
    }
}
