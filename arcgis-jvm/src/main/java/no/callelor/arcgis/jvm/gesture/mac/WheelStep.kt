package no.callelor.arcgis.jvm.gesture.mac

import kotlin.math.abs
import kotlin.math.roundToLong

object WheelStep {
    // True when the rotation is a multiple of 0.1, to within floating-point rounding.
    fun isWholeTenth(rotation: Double): Boolean {
        if (rotation.isNaN() || rotation.isInfinite()) return false
        // For example, 0.3 rounds to 3 tenths with a difference near 0, so it passes. 0.25 rounds
        // to 3 tenths with a difference of 0.05, so it fails.
        val tenths = (rotation * 10.0).roundToLong()
        return abs(rotation - tenths * 0.1) < 1e-9
    }
}
