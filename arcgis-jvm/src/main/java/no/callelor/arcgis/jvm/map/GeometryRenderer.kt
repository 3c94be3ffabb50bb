/*
 * Draws a set of geometry models as graphics in an overlay on a map view, and can move the view to
 * show them. renderGeometries first empties the overlay and dismisses any callout. It then builds
 * a runtime geometry and a graphic for each model and collects the geometries in a list. The
 * selected flag switches the fill colour. Afterwards the list decides the viewpoint: a lone point
 * jumps to a fixed scale, and otherwise the combined extent is animated to when zooming is
 * requested.
 */
package no.callelor.arcgis.jvm.map

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.EnvelopeBuilder
import com.esri.arcgisruntime.geometry.Geometry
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
import no.callelor.common.Logger
import no.callelor.common.model.map.GeometriesModel
import no.callelor.common.model.map.GeometryEmpty
import no.callelor.common.model.map.GeometryFailed
import no.callelor.common.model.map.GeometryModel

object GeometryRenderer {
    fun renderGeometries(
        activeView: MapView,
        geometries: GeometriesModel,
        shouldZoom: Boolean,
        zoomScale: Float,
        graphics: GraphicsOverlay,
        selected: Boolean
    ) {
        // geomList holds every geometry built, for the zoom step. zoomPoint holds the last point
        // built, if any.
        val geomList = mutableListOf<Geometry>()
        var zoomPoint: Point? = null

        // Clearing first means each call replaces whatever the overlay held before, including
        // graphics that were not added here.
        graphics.graphics.clear()

        dismissCallout(activeView)

        // fillColor draws the path lines. The 0.4 variant fills the markers, polygons and
        // envelopes.
        val fillHex = if (selected) "#00FFFF" else "#FFFF00"
        val fillColor = parseWebColor(fillHex, 1.0)
        val fillColorSemiTransparent = parseWebColor(fillHex, 0.4)
        val borderColor = parseWebColor("#000000", 1.0)
        val lineStyle = SimpleLineSymbol.Style.DASH

        // These helpers share the dashed borderColor outline; only its width changes, 2 for points
        // and envelopes and 4 for polygons.
        fun lineSymbol(width: Float) = SimpleLineSymbol(lineStyle, borderColor, width)
        fun fillSymbol(outline: SimpleLineSymbol) = SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, fillColorSemiTransparent, outline)
        fun markerSymbol(outline: SimpleLineSymbol) =
            SimpleMarkerSymbol(SimpleMarkerSymbol.Style.SQUARE, fillColorSemiTransparent, 30f).apply { setOutline(outline) }

        // Each point becomes a square marker of size 30. It also overwrites zoomPoint, so when
        // there are several points only the last one is kept.
        fun pointGraphic(point: GeometryModel.Point) {
            val outlineSymbol = lineSymbol(2f)
            val graphicSymbol = markerSymbol(outlineSymbol)

            PointBuilder(SpatialReference.create(point.wkid)).let {
                it.setX(point.x)
                it.setY(point.y)

                val geom = it.toGeometry()

                zoomPoint = geom
                geomList.add(geom)
                graphics.graphics.add(Graphic(geom, graphicSymbol))
            }
        }

        fun pathGraphic(paths: GeometryModel.Paths) {
            val symbol = SimpleLineSymbol(lineStyle, fillColor, 7f)

            // Every path in the model becomes its own polyline graphic.
            paths.paths.forEach { path: GeometryModel.Paths.Path ->
                PolylineBuilder(SpatialReference.create(paths.wkid)).let { builder ->
                    path.points.forEach { point: GeometryModel.Paths.PathPoint ->
                        builder.addPoint(point.x, point.y)
                    }

                    val geom = builder.toGeometry()

                    geomList.add(geom)
                    graphics.graphics.add(Graphic(geom, symbol))
                }
            }
        }

        fun polygonGraphic(polygons: GeometryModel.Polygons) {
            val outlineSymbol = lineSymbol(4f)
            val graphicSymbol = fillSymbol(outlineSymbol)

            // Every polygon in the model becomes its own graphic, and all of them share one fill
            // and one 4-wide outline.
            polygons.polygons.forEach { polygon: GeometryModel.Polygons.Polygon ->
                PolygonBuilder(SpatialReference.create(polygons.wkid)).let { builder ->
                    polygon.points.forEach { point: GeometryModel.Polygons.PolygonPoint ->
                        builder.addPoint(point.x, point.y)
                    }

                    val geom = builder.toGeometry()

                    geomList.add(geom)
                    graphics.graphics.add(Graphic(geom, graphicSymbol))
                }
            }
        }

        fun envelopeGraphic(box: GeometryModel.Envelope) {
            val outlineSymbol = lineSymbol(2f)
            val graphicSymbol = fillSymbol(outlineSymbol)

            EnvelopeBuilder(SpatialReference.create(box.wkid)).let { builder ->
                builder.setXMin(box.xMin)
                builder.setYMin(box.yMin)
                // M bounds are set along with X and Y; no Z bounds are set.
                builder.setMMin(box.mMin)

                builder.setXMax(box.xMax)
                builder.setYMax(box.yMax)
                builder.setMMax(box.mMax)

                val geom = builder.toGeometry()

                geomList.add(geom)
                graphics.graphics.add(Graphic(geom, graphicSymbol))
            }
        }

        geometries.geometries.forEach {
            when (it) {
                is GeometryModel.Point -> pointGraphic(it)
                is GeometryModel.Paths -> pathGraphic(it)
                is GeometryModel.Polygons -> polygonGraphic(it)
                is GeometryModel.Envelope -> envelopeGraphic(it)
                // Empty and failed entries only log and add nothing to geomList. A model made only
                // of them clears the overlay and leaves the viewpoint unchanged.
                GeometryEmpty -> Logger.warn(getTag(), "No geometry")
                GeometryFailed -> Logger.error(getTag(), "Geometry failed")
            }
        }

        if (geomList.isNotEmpty()) {
            // A lone point gets a fixed-scale viewpoint with no animation, even when shouldZoom is
            // false: one point gives Viewpoint(point, 5000.0). A point plus a polygon makes the
            // size 2, so it goes to the extent branch instead.
            if (geomList.size == 1 && zoomPoint != null) {
                activeView.setViewpoint(Viewpoint(zoomPoint, 5000.0))
            } else if (shouldZoom) {
                // zoomScale scales the combined extent about its centre. For example, a 200 × 100
                // extent with zoomScale 1.5 becomes 300 × 150 around the same centre, which leaves
                // a margin around the geometries.
                if (zoomScale != 1f) {
                    GeometryEngine.combineExtents(geomList).let {
                        val newWidth = it.getWidth() * zoomScale
                        val newHeight = it.getHeight() * zoomScale
                        val newEnvelope = Envelope(it.getCenter(), newWidth, newHeight)
                        animateViewpoint(activeView, Viewpoint(newEnvelope))
                    }
                } else {
                    // With a scale of exactly 1, the combined extent is used unchanged.
                    animateViewpoint(activeView, Viewpoint(GeometryEngine.combineExtents(geomList)))
                }
            }
        }
    }

    /**
     * Animates over 0.5 seconds with an ease-in-out cubic curve. The returned future is ignored,
     * so completion or interruption is never observed.
     */
    fun animateViewpoint(view: MapView, viewpoint: Viewpoint) {
        view.setViewpointAsync(viewpoint, 0.5f, AnimationCurve.EASE_IN_OUT_CUBIC)
    }
}
