/*
 * Checks the ellipsoidal distance between two grid points and the slope percentage computed for
 * each point of a short profile.
 */
package no.callelor.arcgis.jvm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GeodesyJobTest {
    @Test
    fun `distance in metres on the ellipsoid and slope in percent per point`() {
        // On the UTM 33 central meridian 1000 grid metres are 1000 / 0.9996 on the ground.
        assertEquals(1000.4, geodesicDistanceMeters(500_000.0 to 6_650_000.0, 500_000.0 to 6_651_000.0)!!, 1.0)
        // A 2 m rise over 10 m is 20 %, so the expected values are 20 going up, 0 at the peak and
        // -20 going down.
        val ramp = listOf(0.0 to 0.0, 10.0 to 2.0, 20.0 to 0.0).map { (x, z) -> Triple(600_000.0 + x, 6_650_000.0, z) }
        assertEquals(listOf(20.0, 0.0, -20.0), computeSlopePercentages(ramp, 5.0))
    }
}
