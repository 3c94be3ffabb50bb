package no.callelor.arcgis.jvm.gesture.mac

/**
 * A restartable one-shot timer, injected into [GestureSession] to detect the end of a gesture
 * (see [SwingIdleTimer] for the Swing-backed implementation).
 */
interface IdleTimer {
    /**
     * Starts the countdown over, dropping any expiry still pending.
     */
    fun restart()

    fun stop()
}
