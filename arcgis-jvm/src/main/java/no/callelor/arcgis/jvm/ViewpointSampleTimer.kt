/*
 * Runs every JavaFX frame until the map viewport is laid out, then applies the initial viewpoint
 * command once. Each frame, the detector decides whether to take a sample. A sample reads the
 * Swing panel's size and visibility on the AWT thread, then passes them to the JavaFX thread,
 * where the map view size is read and judged. The timer stops and detaches itself from the panel
 * when the viewport is ready, the wait times out or is cancelled, or the request becomes stale.
 */
package no.callelor.arcgis.jvm

import java.awt.EventQueue
import javafx.animation.AnimationTimer
import javafx.application.Platform
import no.callelor.common.Logger
import no.callelor.common.model.map.MapCommand

/** Viewpoint sample timer. checks at each frame. */
internal class ViewpointSampleTimer(
    private val panel: ArcGISMapPanel,
    private val requestId: Long,
    private val command: MapCommand
) : AnimationTimer() {
    /**
     * The detector samples only while this timer is still the panel's current request and the
     * panel is ready.
     */
    private val sampler = ClickStabilityDetector(
        isCurrent = { canSample(this, panel) }
    )

    /**
     * The request goes stale when a newer request changes the version or another timer replaces
     * this one on the panel.
     */
    private fun isCurrentRequest(): Boolean =
        requestId == panel.initialViewPointVersion.get() &&
                panel.initialViewPointLayoutTimer === this

    override fun handle(now: Long) {
        when (sampler.requestSample()) {
            ViewpointSampleResult.Sample -> {
                // Read the panel size on the AWT thread, then sample on the FX thread.
                EventQueue.invokeLater {
                    scheduleSample(panel, this) }
            }

            ViewpointSampleResult.TimedOut -> skipWithReason("viewport sample pending")
            ViewpointSampleResult.Cancelled -> stopAndRelease()
            // A Ready result here is ignored; readiness is acted on only in sampleViewport, after
            // a real sample.
            ViewpointSampleResult.Ready, null -> Unit
        }
    }

    private fun skipWithReason(detail: String) {
        stopAndRelease()
        Logger.debug(
            "JavaFXArcGIS",
            "Skipped initial viewpoint: " +
                    "viewport layout timed out, $detail",
        )
    }

    private fun stopAndRelease() {
        stop()
        // The panel's reference is cleared only if it still points to this timer, so a newer timer
        // is never detached.
        if (panel.initialViewPointLayoutTimer === this) {
            panel.initialViewPointLayoutTimer = null
        }
    }

    companion object {
        private fun canSample(timer: ViewpointSampleTimer, panel: ArcGISMapPanel): Boolean =
            timer.isCurrentRequest() && panel.isReady()

        private fun sampleViewport(
            timer: ViewpointSampleTimer,
            panelWidth: Double,
            panelHeight: Double,
            showing: Boolean,
        ) {
            // Checked again because the request may have gone stale while the sample passed
            // between the AWT and JavaFX threads.
            if (!timer.isCurrentRequest() || !timer.panel.isReady()) {
                timer.stopAndRelease()
                return
            }
            val mapWidth = timer.panel.mapView.width
            val mapHeight = timer.panel.mapView.height
            val detail =
                "panel=${panelWidth.toInt()}x${panelHeight.toInt()}, " +
                        "map=${mapWidth.toInt()}x${mapHeight.toInt()}"

            when (timer.sampler.onSample(panelWidth, panelHeight, mapWidth, mapHeight, showing)) {
                ViewpointSampleResult.Ready -> {
                    timer.stopAndRelease()
                    Logger.info("JavaFXArcGIS", "Initial viewpoint viewport ready: $detail")
                    timer.panel.mapView.applyMapCommand(
                        timer.command,
                        timer.panel.graphicsViewpointHighlight,
                    )
                }
                ViewpointSampleResult.TimedOut -> {
                    timer.skipWithReason(detail)
                }
                ViewpointSampleResult.Cancelled -> timer.stopAndRelease()
                ViewpointSampleResult.Sample, null -> Unit
            }
        }


        /**
         * Runs on the AWT thread; the Swing size and visibility are captured there and passed by
         * value to the JavaFX thread.
         */
        private fun scheduleSample(panel: ArcGISMapPanel, timer: ViewpointSampleTimer) {
            val panelWidth = panel.width.toDouble()
            val panelHeight = panel.height.toDouble()
            val showing = panel.isShowing
            Platform.runLater {
                sampleViewport(timer, panelWidth, panelHeight, showing)
            }
        }
    }
}
