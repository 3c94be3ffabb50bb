package no.callelor.arcgis.jvm.gesture.windows

import javax.swing.JComponent
import no.callelor.arcgis.jvm.gesture.GestureListener

/**
 * One map panel registered for touch-gesture recognition, together with the geometry needed to locate it
 * under a global screen coordinate.
 */
internal class TouchRegistration(
    val component: JComponent,
    val gesture: GestureListener,
    val windowInfo: MapTarget,
    /** The component's unregister count when this registration was made. */
    val version: Long,
)
