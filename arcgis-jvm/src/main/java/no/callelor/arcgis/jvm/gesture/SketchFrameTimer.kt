package no.callelor.arcgis.jvm.gesture

import javafx.animation.AnimationTimer
import no.callelor.common.OverlayState

/** Resets the [HybridSketchController] on a frame where navigation or an interaction lock is active. */
class SketchFrameTimer internal constructor(private val owner: HybridSketchController) : AnimationTimer() {
    /**
     * Called on every rendered frame while started. It resets on each frame the condition holds,
     * not just when it first becomes true.
     */
    override fun handle(now: Long) {
        if (owner.navigating() || OverlayState.isShowing()) owner.resetState()
    }
}
