package no.callelor.common.model.map.sketch

import kotlin.math.abs
import kotlin.math.hypot

object PartHitTest {
    private const val HIT_TOLERANCE_PX = 8.0

    /**
     * The index of the first part with a vertex or an edge (the closing edge too when [closed])
     * within [HIT_TOLERANCE_PX] of [point], else null.
     */
    fun findPartIndex(parts: List<List<ScreenPoint>>, closed: Boolean, point: ScreenPoint): Int? =
        parts.indexOfFirst { part -> isHit(part, closed, point) }.takeIf { it >= 0 }

    /**
     * The vertex test also covers a one-point part, which has no edges.
     */
    private fun isHit(part: List<ScreenPoint>, closed: Boolean, point: ScreenPoint): Boolean {
        if (part.any { hypot(it.x - point.x, it.y - point.y) <= HIT_TOLERANCE_PX }) return true
        val edges = part.zipWithNext().toMutableList()
        // The closing edge is added only from 3 points; with 2 it would repeat the single edge.
        if (closed && part.size > 2) edges.add(part.last() to part.first())
        return edges.any { (start, end) -> distanceToSegment(point, start, end) <= HIT_TOLERANCE_PX }
    }

    /**
     * Distance to the nearest point of segment a–b. Example: p (5, 5), a (0, 0), b (10, 0) gives t
     * 0.5 and distance 5.
     */
    private fun distanceToSegment(p: ScreenPoint, a: ScreenPoint, b: ScreenPoint): Double {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val lengthSquared = dx * dx + dy * dy
        // Clamping t to 0..1 measures to the nearer end beyond the segment. A zero-length segment
        // measures to a.
        val t = if (lengthSquared == 0.0) 0.0 else (((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared).coerceIn(0.0, 1.0)
        return hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy))
    }
}

object RingSelector {
    /** The index of the ring with the largest absolute (shoelace) area; 0 when there is none. */
    fun selectRing(rings: List<List<Pair<Double, Double>>>): Int =
        rings.indices.maxByOrNull { abs(shoelaceArea(rings[it])) } ?: 0

    /**
     * The sign depends on orientation. Example: (0,0), (0,10), (10,10), (10,0) gives -100, hence
     * abs.
     */
    private fun shoelaceArea(ring: List<Pair<Double, Double>>): Double =
        ring.indices.sumOf { i ->
            val (x1, y1) = ring[i]
            // The modulo closes the ring back to the first point, so an explicit closing vertex
            // adds a zero term.
            val (x2, y2) = ring[(i + 1) % ring.size]
            x1 * y2 - x2 * y1
        } / 2.0
}

object PathSmoother {
    /**
     * Douglas–Peucker: keeps the first and last sample and every sample farther than
     * [toleranceMeters] from the segment between the kept samples around it.
     */
    fun <T> smoothSamples(
        samples: List<T>,
        toleranceMeters: Double,
        distance: (point: T, start: T, end: T) -> Double,
    ): List<T> {
        // Fewer than 3 samples have nothing between their ends and come back unchanged.
        if (samples.size < 3) return samples
        val keep = BooleanArray(samples.size)
        keep[0] = true
        keep[samples.lastIndex] = true
        // Spans are processed stack-wise. Order does not matter, since only the keep flags are
        // collected.
        val spans = ArrayDeque(listOf(0 to samples.lastIndex))
        while (spans.isNotEmpty()) {
            val (first, last) = spans.removeLast()
            var farthest = -1
            // Starting at the tolerance with a strict > drops samples exactly at the tolerance.
            // Ties keep the lower index.
            var farthestDistance = toleranceMeters
            for (i in first + 1 until last) {
                val d = distance(samples[i], samples[first], samples[last])
                if (d > farthestDistance) {
                    farthest = i
                    farthestDistance = d
                }
            }
            if (farthest >= 0) {
                keep[farthest] = true
                spans.add(first to farthest)
                spans.add(farthest to last)
            }
        }
        return samples.filterIndexed { i, _ -> keep[i] }
    }

    /**
     * The [smoothed] path with its ends put back on the [raw] first and last samples, without the
     * points whose coordinates repeat a vertex of the [existing] ring.
     */
    fun <T> snapCoordinates(
        existing: List<T>,
        raw: List<T>,
        smoothed: List<T>,
        coords: (T) -> Pair<Double, Double>,
    ): List<T> {
        // With fewer than 2 smoothed points or no raw samples, the ends are left as they are.
        val anchored = if (smoothed.size < 2 || raw.isEmpty()) {
            smoothed
        } else {
            // The smoothed ends are replaced by the raw ends, and the interior is kept.
            listOf(raw.first()) + smoothed.subList(1, smoothed.lastIndex) + raw.last()
        }
        val taken = existing.mapTo(HashSet(), coords)
        // The raw ends are filtered too, so a stroke starting on a ring vertex loses that point.
        // Matching is by exact coordinates.
        return anchored.filter { coords(it) !in taken }
    }
}
