/*
 * Turns an Esri symbol given as JSON into PNG bytes by suspending until the runtime's asynchronous
 * swatch completes, then resuming through a SwatchCompletionTask with the bytes or null.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PointCollection
import com.esri.arcgisruntime.symbology.FillSymbol
import com.esri.arcgisruntime.symbology.LineSymbol
import com.esri.arcgisruntime.symbology.MarkerSymbol

import javafx.scene.paint.Color

import kotlinx.coroutines.suspendCancellableCoroutine

import no.callelor.common.Logger
import no.callelor.common.model.map.EsriSymbol
import no.callelor.common.model.map.SymbolGeometryType

suspend fun createSwatchBytes(symbol: EsriSymbol, size: Float, dpi: Float): ByteArray? {
    val tag = "esriSymbolJsonToByteArray"
    Logger.debug(tag, "esriSymbolJsonToByteArray: $symbol")
    return suspendCancellableCoroutine { continuation ->
        val size = size.toInt()

        // Size is truncated for both width and height, so 24.9 gives a 24 by 24 swatch; any
        // geometry type other than line or polygon is drawn as a marker with no sample geometry.
        val future = when (symbol.geometryType) {
            // Lines and fills get sample geometry spanning -20 to 20 on both axes: a diagonal line
            // or a square.
            SymbolGeometryType.PolyLine -> LineSymbol.fromJson(symbol.json).createSwatchAsync(size, size, dpi, Color.TRANSPARENT, com.esri.arcgisruntime.geometry.Polyline(PointCollection(listOf(Point(-20.0, -20.0), Point(20.0, 20.0)))))
            SymbolGeometryType.Polygon -> FillSymbol.fromJson(symbol.json).createSwatchAsync(size, size, dpi, Color.TRANSPARENT, com.esri.arcgisruntime.geometry.Polygon(PointCollection(listOf(Point(20.0, 20.0), Point(20.0, -20.0), Point(-20.0, -20.0), Point(-20.0, 20.0)))))
            else -> MarkerSymbol.fromJson(symbol.json).createSwatchAsync(size, size, dpi, Color.TRANSPARENT)
        }

        val completionTask = SwatchCompletionTask(
            future, continuation, tag
        )
        future.addDoneListener(completionTask)
    }
}
