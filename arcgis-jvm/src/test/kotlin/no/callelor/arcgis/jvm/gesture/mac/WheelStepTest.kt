package no.callelor.arcgis.jvm.gesture.mac

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WheelStepTest {
    @Test
    fun `only trackpad steps of pixels times a tenth count`() {
        // Products like 7 × 0.1 are not exact doubles, so the check allows rounding error. NaN and
        // infinities never count.
        listOf(1, -3, 7, 25).forEach { assertTrue(WheelStep.isWholeTenth(it * 0.1), "$it") }
        listOf(0.3, -0.7).forEach { assertTrue(WheelStep.isWholeTenth(it), "$it") }
        listOf(0.15, -0.333, Double.NaN, Double.NEGATIVE_INFINITY).forEach { assertFalse(WheelStep.isWholeTenth(it), "$it") }
    }
}
