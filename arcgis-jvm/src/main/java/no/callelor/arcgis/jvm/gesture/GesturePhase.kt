package no.callelor.arcgis.jvm.gesture

/** Phase of a native gesture callback on [GestureListener]. */
enum class GesturePhase {
    Begin,
    /**
     * GestureRecognizer treats an Update with no prior Begin as a Begin.
     */
    Update,
    End,
}
