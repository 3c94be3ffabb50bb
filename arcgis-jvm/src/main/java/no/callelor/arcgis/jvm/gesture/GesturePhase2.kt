package no.callelor.arcgis.jvm.gesture

/** Phase of a dispatched gesture step on [GestureListener2]. */
enum class GesturePhase2 {
    Started,
    Update,
    Finished,
}
