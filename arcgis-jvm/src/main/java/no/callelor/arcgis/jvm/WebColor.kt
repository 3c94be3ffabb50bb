package no.callelor.arcgis.jvm

import javafx.scene.paint.Color

/**
 * Creates a [Color] from a web color string such as `#FF00FF`
 * with the given opacity from 0.0 to 1.0.
 */
fun parseWebColor(hex: String, opacity: Double): Color = Color.web(hex, opacity)
