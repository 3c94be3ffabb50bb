/*
 * On each JavaFX animation pulse while the timer runs, cancels the owner's gesture whenever the
 * owner reports it cannot pan.
 */
package no.callelor.arcgis.jvm.gesture

import javafx.animation.AnimationTimer

internal class TouchLockTimer(
    private val owner: MapMouseGestureController,
) : AnimationTimer() {
    override fun handle(now: Long) {
        if (!owner.canPan()) owner.cancelGesture("navigation-lock-or-touch")
    }
}
