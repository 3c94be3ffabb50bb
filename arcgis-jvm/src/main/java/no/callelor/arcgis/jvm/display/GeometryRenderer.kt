/*
 * Draws a GeometriesModel on a map view's graphics overlay, then moves the camera to show it.
 * drawGeometries clears the overlay and any callout. It builds one ArcGIS geometry and symbol for
 * each model entry and adds each as a Graphic. It then reads the overlay's graphics back to choose
 * the viewpoint. animateTo is the animated camera move used for extent zooms.
 */
package no.callelor.arcgis.jvm.display

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.EnvelopeBuilder
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PointBuilder
import com.esri.arcgisruntime.geometry.PolygonBuilder
import com.esri.arcgisruntime.geometry.PolylineBuilder
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.AnimationCurve
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.SimpleFillSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol

import no.callelor.arcgis.jvm.dismissCallout
import no.callelor.arcgis.jvm.getTag
import no.callelor.arcgis.jvm.parseWebColor
import no.callelor.common.model.map.GeometriesModel
import no.callelor.common.model.map.GeometryEmpty
import no.callelor.common.model.map.GeometryFailed
import no.callelor.common.model.map.GeometryModel
import no.callelor.common.Logger

object GeometryRenderer {
    /**
     * selected swaps the base color for both lines and fills. scale multiplies the combined
     * extent's width and height, and only matters when zoomToExtent is true and the result is not
     * a lone point.
     */
    fun drawGeometries(view: MapView,
                               model: GeometriesModel,
                               zoomToExtent: Boolean,
                               scale: Float,
                               graphicsOverlay: GraphicsOverlay,
                               selected: Boolean) {
        // Clearing first matters because the viewpoint logic below reads every graphic in the
        // overlay, so graphics left from an earlier call would widen the extent.
        graphicsOverlay.graphics.clear()

        dismissCallout(view)

        val style = SimpleLineSymbol.Style.DASH

        val webColor = "#FFFF00"

        val selectedWebColor = "#00FFFF"

        // Lines are drawn opaque, while fills use the same color at 0.4, so polygons and envelopes
        // stay see-through.
        val lineColor = parseWebColor(if (selected) selectedWebColor else webColor, 1.0)
        val fillColor = parseWebColor(if (selected) selectedWebColor else webColor, 0.4)
        val borderColor = parseWebColor("#000000", 1.0)

        // Holds the last point drawn, and is only used when the overlay ends up with exactly one
        // graphic.
        var pointGeometry: Point? = null

        model.geometries.forEach { geometry ->
            when (geometry) {
                is GeometryModel.Point -> {
                    val border = SimpleLineSymbol(style, borderColor, 2.0f)
                    val simpleMarkerSymbol = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.SQUARE, fillColor, 30f).apply {
                        outline = border
                    }
                    // Each entry's wkid picks its own spatial reference, so entries in different
                    // references can share one overlay.
                    val point = PointBuilder(SpatialReference.create(geometry.wkid)).apply {
                        x = geometry.x
                        y = geometry.y
                    }.toGeometry()
                    pointGeometry = point
                    graphicsOverlay.graphics.add(Graphic(point, simpleMarkerSymbol))
                }
                is GeometryModel.Paths -> {
                    val simpleLineSymbol = SimpleLineSymbol(style, lineColor, 7f)
                    // Each path becomes its own polyline graphic sharing one symbol, so three
                    // paths add three graphics.
                    geometry.paths.forEach { path ->
                        val polyLine = PolylineBuilder(SpatialReference.create(geometry.wkid)).apply {
                            path.points.forEach { point ->
                                addPoint(point.x, point.y)
                            }
                        }.toGeometry()
                        graphicsOverlay.graphics.add(Graphic(polyLine, simpleLineSymbol))
                    }
                }
                is GeometryModel.Polygons -> {
                    val simpleLineSymbol = SimpleLineSymbol(style, borderColor, 4f)
                    val simpleFillSymbol = SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, fillColor, simpleLineSymbol)
                    // As with paths, each polygon is a separate graphic with the shared fill and
                    // border symbol.
                    geometry.polygons.forEach { polygon ->
                        val polygonGeometry = PolygonBuilder(SpatialReference.create(geometry.wkid)).apply {
                            polygon.points.forEach { point ->
                                addPoint(point.x, point.y)
                            }
                        }.toGeometry()
                        graphicsOverlay.graphics.add(Graphic(polygonGeometry, simpleFillSymbol))
                    }
                }
                is GeometryModel.Envelope -> {
                    val border = SimpleLineSymbol(style, borderColor, 2f)
                    val fillSymbol = SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, fillColor, border)
                    // M bounds are copied along with x and y, and no z bounds are set.
                    val envelopeGeometry = EnvelopeBuilder(SpatialReference.create(geometry.wkid)).apply {
                        xMin = geometry.xMin
                        yMin = geometry.yMin
                        mMin = geometry.mMin
                        xMax = geometry.xMax
                        yMax = geometry.yMax
                        mMax = geometry.mMax
                    }.toGeometry()
                    graphicsOverlay.graphics.add(Graphic(envelopeGeometry, fillSymbol))
                }
                // Empty or failed entries add no graphic, only a log line, so they do not affect
                // the zoom below.
                GeometryEmpty -> {
                    Logger.warn(getTag(), "No geometry")
                }
                GeometryFailed -> {
                    Logger.error(getTag(), "Geometry failed")
                }
            }
        }

        val geometries = graphicsOverlay.graphics.mapNotNull { graphic -> graphic.geometry }

        if (geometries.isNotEmpty()) {
            // A single point has no useful extent, so it gets a fixed scale of 5000 and an
            // immediate, non-animated jump. Two points, or one polyline, fall through to the
            // extent branch instead.
            if (geometries.size == 1 && pointGeometry != null) {
                view.setViewpoint(Viewpoint(pointGeometry!!, 5000.0))
            } else if (zoomToExtent) {
                if (scale != 1f) {
                    // Example: a 200 by 100 extent with scale 1.5 becomes 300 by 150 around the
                    // same center, leaving a margin around the drawn geometries.
                    val area = GeometryEngine.combineExtents(geometries).let { envelope ->
                        val width = envelope.width * scale
                        val height = envelope.height * scale
                        Envelope(envelope.center, width, height)
                    }
                    animateTo(view, Viewpoint(area))
                } else {
                    // With scale 1 the combined extent is used as is, which gives the same result
                    // as rebuilding it.
                    val area = GeometryEngine.combineExtents(geometries)
                    animateTo(view, Viewpoint(area))
                }
            }
        }
    }

    fun animateTo(view: MapView, viewpoint: Viewpoint) {
        // Animates over 0.5 seconds with an ease-in-out curve. The returned future is ignored, so
        // callers cannot tell when or whether the move finished.
        view.setViewpointAsync(viewpoint, 0.5f, AnimationCurve.EASE_IN_OUT_CUBIC)
    }
}
