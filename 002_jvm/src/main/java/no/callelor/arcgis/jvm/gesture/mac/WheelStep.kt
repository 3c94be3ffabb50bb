package no.callelor.arcgis.jvm.gesture.mac

import kotlin.math.roundToLong

object WheelStep {
    // True when the rotation is an exact multiple of 0.1.
    fun isWholeTenth(rotation: Double): Boolean {
        if (rotation.isNaN() || rotation.isInfinite()) return false
        val tenths = (rotation * 10.0).roundToLong()
        return rotation == tenths * 0.1
    }
}
