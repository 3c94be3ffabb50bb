/*
 * Holds geometry values that use no SDK types: points, multi-part paths, polygons and envelopes,
 * each with a wkid. GeometryEmpty and GeometryFailed are markers with no coordinates declared
 * outside the interface body, so an exhaustive when must still name them.
 */
package no.callelor.common.model.map

data class GeometriesModel(val geometries: List<GeometryModel>)

sealed interface GeometryModel {
    data class Point(val x: Double, val y: Double, val wkid: Int) : GeometryModel

    data class Paths(val paths: List<Path>, val wkid: Int) : GeometryModel {
        data class Path(val points: List<PathPoint>)

        data class PathPoint(val x: Double, val y: Double)
    }

    data class Polygons(val polygons: List<Polygon>, val wkid: Int) : GeometryModel {
        data class Polygon(val points: List<PolygonPoint>)

        data class PolygonPoint(val x: Double, val y: Double)
    }

    /**
     * Besides the x and y range, the envelope also carries an m range.
     */
    data class Envelope(
        val xMin: Double,
        val yMin: Double,
        val mMin: Double,
        val xMax: Double,
        val yMax: Double,
        val mMax: Double,
        val wkid: Int,
    ) : GeometryModel
}

data object GeometryEmpty : GeometryModel

data object GeometryFailed : GeometryModel
