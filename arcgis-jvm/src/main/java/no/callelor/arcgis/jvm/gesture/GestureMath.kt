/*
 * Pure helpers for gesture angles and size ratios.
 */
package no.callelor.arcgis.jvm.gesture

object GestureMath {
    /**
     * Maps degrees into (-180, 180]; e.g. 540 gives 180 and -190 gives 170.
     */
    fun normalizeAngle(degrees: Double): Double {
        var angle = degrees % 360.0
        if (angle <= -180.0) {
            angle += 360.0
        }
        if (angle > 180.0) {
            angle -= 360.0
        }
        return angle
    }

    /**
     * Returns 1.0 unless both values are positive, so a zero or negative size never divides.
     */
    fun ratio(
        base: Double,
        value: Double,
    ): Double {
        return if (base <= 0.0 || value <= 0.0) 1.0 else value / base
    }
}
