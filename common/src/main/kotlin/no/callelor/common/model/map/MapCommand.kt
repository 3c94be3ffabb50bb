/*
 * Commands from host to map that move the view or draw geometry; ZoomToFeature and
 * GoToCurrentLocation carry no wkid of their own.
 */
package no.callelor.common.model.map

/** Where the map should look. */
sealed interface MapCommand

data class ZoomToExtent(
    val xMin: Double,
    val yMin: Double,
    val xMax: Double,
    val yMax: Double,
    val wkid: Int,
) : MapCommand

data class ZoomToPoint(val x: Double, val y: Double, val wkid: Int, val scale: Double) : MapCommand

/** [json] is an Esri geometry JSON. */
data class ZoomToFeature(val json: String) : MapCommand

data object GoToCurrentLocation : MapCommand

/**
 * Unless given, drawing uses scale 1 and leaves the geometries unselected.
 */
data class DrawGeometries(
    val geometries: GeometriesModel,
    val zoom: Boolean,
    val scale: Float = 1f,
    val selected: Boolean = false,
) : MapCommand
