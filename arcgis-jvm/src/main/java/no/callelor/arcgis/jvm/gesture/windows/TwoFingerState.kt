/*
 * Per-gesture record: the contact pair and start distance stay fixed, while angle, offset and
 * anchor change each batch.
 */
package no.callelor.arcgis.jvm.gesture.windows

internal class TwoFingerState(
    val target: GestureTarget,
    val firstId: Int,
    val secondId: Int,
    val initialDistance: Double,
    var angle: Double,
    var rotationOffset: Double = 0.0,
    var anchor: PanelPoint,
)
