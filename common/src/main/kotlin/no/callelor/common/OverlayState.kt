package no.callelor.common

/** Whether an overlay of the host covers the map; set by the host, read from any thread. */
object OverlayState {
    @Volatile
    private var showing = false

    fun isShowing(): Boolean = showing

    fun setShowing(showing: Boolean) {
        this.showing = showing
    }
}
