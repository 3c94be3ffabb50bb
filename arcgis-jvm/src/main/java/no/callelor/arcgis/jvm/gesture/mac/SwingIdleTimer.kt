/*
 * Adapts a Swing Timer to IdleTimer by forwarding restart and stop to it unchanged.
 */
package no.callelor.arcgis.jvm.gesture.mac

import javax.swing.Timer

/** Swing-backed [IdleTimer] used by [MacGestureSource]. */
class SwingIdleTimer(
    private val timer: Timer,
) : IdleTimer {
    override fun restart() = timer.restart()

    override fun stop() = timer.stop()
}
