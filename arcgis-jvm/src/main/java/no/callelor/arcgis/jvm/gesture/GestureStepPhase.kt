package no.callelor.arcgis.jvm.gesture

/** Phase of a dispatched gesture step on [GestureStepListener]. */
enum class GestureStepPhase {
    Started,
    Update,
    /**
     * Sent for every Started, even when later frames are blocked.
     */
    Finished,
}
