/*
 * A point in panel coordinates, as produced by toPanelPoint.
 */
package no.callelor.arcgis.jvm.gesture.windows

data class PanelPoint(val x: Double, val y: Double)
