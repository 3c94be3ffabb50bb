package no.callelor.arcgis.jvm

import kotlin.math.abs

/**
 * Samples the map viewpoint after a click until two consecutive stable samples agree,
 * or stops when the click is no longer current or sampling takes too long.
 */
internal class ClickStabilityDetector(
    private val isCurrent: () -> Boolean,
    private val nanoClock: () -> Long = System::nanoTime,
) {
    private val startNanos = nanoClock()
    private var finished = false
    private var awaitingSample = false
    private var stableCount = 0
    private var lastX = 0.0
    private var lastY = 0.0

    /** Requests one capture; additional requests wait for the previous capture. */
    fun requestSample(): ViewpointSampleResult {
        protocolState()?.let { return it }
        if (awaitingSample) return ViewpointSampleResult.Wait
        awaitingSample = true
        return ViewpointSampleResult.Sample
    }

    /** Records one completed capture and returns whether thawing is safe. */
    fun onSample(
        x: Double,
        y: Double,
        referenceX: Double,
        referenceY: Double,
        viewpointStable: Boolean,
    ): ViewpointSampleResult {
        protocolState()?.let { return it }
        if (!awaitingSample) return ViewpointSampleResult.Wait
        awaitingSample = false

        val viewportStable =
            viewpointStable &&
                x > 0.0 &&
                y > 0.0 &&
                abs(referenceX - x) <= 1.0 &&
                abs(referenceY - y) <= 1.0
        stableCount =
            when {
                !viewportStable -> 0
                x == lastX && y == lastY -> stableCount + 1
                else -> 1
            }
        lastX = x
        lastY = y

        // Require two equal samples captured after logical settling.
        if (stableCount >= 2) {
            finished = true
            return ViewpointSampleResult.Ready
        }
        return ViewpointSampleResult.Wait
    }

    private fun protocolState(): ViewpointSampleResult? {
        if (finished || !isCurrent()) {
            finished = true
            return ViewpointSampleResult.Cancelled
        }
        if (nanoClock() - startNanos >= FAILSAFE_NANOS) {
            finished = true
            return ViewpointSampleResult.TimedOut
        }
        return null
    }

    companion object {
        /** Sampling times out after two seconds. */
        const val FAILSAFE_NANOS = 2_000_000_000L
    }
}
