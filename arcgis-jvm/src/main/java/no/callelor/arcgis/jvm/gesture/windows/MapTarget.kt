/*
 * Maps screen coordinates into one panel's space and tests them against its size.
 */
package no.callelor.arcgis.jvm.gesture.windows

data class MapTarget(
    val rootHwnd: Long,
    val scaleX: Double,
    val scaleY: Double,
    val offsetX: Double,
    val offsetY: Double,
    val width: Double,
    val height: Double,
) {
    /**
     * screenX 250, originX 50, scaleX 2.0 and offsetX 10.0 give x = 200 / 2 - 10 = 90.
     */
    fun toPanelPoint(screenX: Double, screenY: Double, originX: Int, originY: Int): PanelPoint =
        PanelPoint(
            x = (screenX - originX) / scaleX - offsetX,
            y = (screenY - originY) / scaleY - offsetY,
        )

    /**
     * Bounds are half-open, so x equal to width is outside.
     */
    fun contains(point: PanelPoint): Boolean =
        point.x >= 0.0 && point.y >= 0.0 && point.x < width && point.y < height
}
