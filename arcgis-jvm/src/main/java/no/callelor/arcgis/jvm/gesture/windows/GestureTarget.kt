/*
 * Something a two-finger gesture can act on, with its listener and availability.
 */
package no.callelor.arcgis.jvm.gesture.windows

import no.callelor.arcgis.jvm.gesture.GestureListener

interface GestureTarget {
    val host: GestureListener
    fun hitTest(screenX: Double, screenY: Double): PanelPoint
    fun isAvailable(): Boolean
}
