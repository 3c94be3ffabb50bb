package no.callelor.common.model.map.sketch

import kotlin.math.hypot

/** A pointer position on screen ([x], [y] in px) with its map [point]. */
data class StrokeSample<T>(val x: Double, val y: Double, val point: T)

data class ScreenPoint(val x: Double, val y: Double)

/**
 * Collects the samples of one freehand stroke on a sketch layer. A sample is kept only while the
 * stroke's layer is tracked and once the pointer has moved [minStepPx] from the last kept one.
 */
class StrokeTracker<T>(private val minStepPx: Double) {
    private val samples = mutableListOf<StrokeSample<T>>()
    private var layer: String? = null

    fun begin(layer: String, sample: StrokeSample<T>) {
        this.layer = layer
        samples.clear()
        samples.add(sample)
    }

    fun add(layer: String?, sample: StrokeSample<T>) {
        if (!isTracking(layer)) return
        val last = samples.lastOrNull()
        if (last == null || hypot(sample.x - last.x, sample.y - last.y) >= minStepPx) samples.add(sample)
    }

    fun isTracking(): Boolean = layer != null

    fun hasPoints(): Boolean = samples.size >= 2

    fun points(): List<T> = samples.map { it.point }

    /**
     * The stroke's points, ending on [sample] once it is [minStepPx] from the last kept one,
     * or null when [layer] is not the tracked one.
     */
    fun finish(layer: String?, sample: StrokeSample<T>): List<T>? {
        val tracked = isTracking(layer)
        add(layer, sample)
        this.layer = null
        return if (tracked) points() else null
    }

    /** Stops tracking; the kept samples stay until [begin] or [clear]. */
    fun cancel() {
        layer = null
    }

    fun clear() {
        layer = null
        samples.clear()
    }

    private fun isTracking(layer: String?) = layer != null && layer == this.layer
}
