package no.callelor.arcgis.jvm.gesture

/** The mouse button a [MousePanState] press or release refers to. */
enum class MouseButtonKind {
    Primary,
    Middle,
    Secondary,
    /**
     * Every other MouseButton value, including NONE.
     */
    Other,
}
