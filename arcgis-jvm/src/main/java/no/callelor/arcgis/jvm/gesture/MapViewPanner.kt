/*
 * Pans a MapView by a screen offset while keeping its scale and rotation. It adds the map distance
 * between the centre pixel and the pixel at centre minus (dx, dy) to the centre. With dx = 10, the
 * point 10 px left of centre becomes the new centre, and the content shifts 10 px right.
 */
package no.callelor.arcgis.jvm.gesture

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.MapView
import javafx.geometry.Point2D

fun panMapView(map: MapView, dx: Double, dy: Double) {
    if (map.width <= 0 || map.height <= 0) return
    val anchor = Point2D(map.width / 2.0, map.height / 2.0)
    val from = map.screenToLocation(Point2D(anchor.x - dx, anchor.y - dy)) ?: return
    val to = map.screenToLocation(anchor) ?: return
    val currentViewpoint = map.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE) ?: return
    val center = currentViewpoint.targetGeometry as? Point ?: return
    val newCenter = Point(
        center.x + from.x - to.x,
        center.y + from.y - to.y,
        center.spatialReference,
    )
    map.setViewpoint(Viewpoint(newCenter, currentViewpoint.targetScale, currentViewpoint.rotation))
}
