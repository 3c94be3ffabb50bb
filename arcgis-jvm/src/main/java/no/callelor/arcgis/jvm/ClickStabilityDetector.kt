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
    /**
     * The timeout is measured from construction, not from the first sample request.
     */
    private val startNanos = nanoClock()
    private var finished = false
    private var awaitingSample = false
    private var stableCount = 0
    private var lastWidth = 0.0
    private var lastHeight = 0.0

    /** Requests one capture; additional requests wait for the previous capture. */
    fun requestSample(): ViewpointSampleResult {
        protocolState()?.let { return it }
        if (awaitingSample) return ViewpointSampleResult.Wait
        awaitingSample = true
        return ViewpointSampleResult.Sample
    }

    /** Records one completed capture and returns whether thawing is safe. */
    fun onSample(
        panelWidth: Double,
        panelHeight: Double,
        mapWidth: Double,
        mapHeight: Double,
        showing: Boolean,
    ): ViewpointSampleResult {
        protocolState()?.let { return it }
        // A capture that was never requested is ignored and leaves the count unchanged.
        if (!awaitingSample) return ViewpointSampleResult.Wait
        awaitingSample = false

        // Map size must be within 1.0 of the panel size in each dimension. For example, an 800
        // panel with an 800.6 map counts as stable.
        val viewportStable =
            showing &&
                panelWidth > 0.0 &&
                panelHeight > 0.0 &&
                abs(mapWidth - panelWidth) <= 1.0 &&
                abs(mapHeight - panelHeight) <= 1.0
        stableCount =
            when {
                !viewportStable -> 0
                // The first stable sample never matches the initial 0.0 size, since stable sizes
                // are positive, so a run starts at 1.
                panelWidth == lastWidth && panelHeight == lastHeight -> stableCount + 1
                else -> 1
            }
        lastWidth = panelWidth
        lastHeight = panelHeight

        // Require two equal samples captured after logical settling.
        if (stableCount >= 2) {
            finished = true
            return ViewpointSampleResult.Ready
        }
        return ViewpointSampleResult.Wait
    }

    private fun protocolState(): ViewpointSampleResult? {
        // Once finished, every later call reports Cancelled, even after Ready or TimedOut.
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
