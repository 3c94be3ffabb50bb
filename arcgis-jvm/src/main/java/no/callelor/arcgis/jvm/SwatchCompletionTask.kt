/*
 * Done-listener that hands an ArcGIS swatch future's outcome to a suspended coroutine: it encodes
 * the finished image as PNG and resumes with the bytes, or with null when getting or encoding
 * throws.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.concurrent.ListenableFuture

import javafx.scene.image.Image

import kotlinx.coroutines.CancellableContinuation

import no.callelor.common.Logger

internal class SwatchCompletionTask(
    private val future: ListenableFuture<Image>,
    private val continuation: CancellableContinuation<ByteArray?>,
    private val tag: String
) : Runnable {
    override fun run() {
        try {
            val image = future.get()
            val bytes = ImageEncoder.toPngBytes(image)
            // The handler runs only if the coroutine was already cancelled, and then just logs.
            continuation.resume(bytes) { cause, _, _ ->
                Logger.error(tag, "Failed to convert esriSymbolJsonToByteArray", cause)
            }
        } catch (e: Exception) {
            Logger.error(tag, "Failed to get esriSymbolJsonToByteArray", e)
            continuation.resume(null) { cause, _, _ ->
                Logger.error(tag, "Failed to convert esriSymbolJsonToByteArray", cause)
            }
        }
    }
}
