/*
 * A Runnable that blocks on an image future, encodes the image as PNG bytes and resumes the
 * waiting coroutine with them. If waiting or encoding throws any exception, it logs the error and
 * resumes the coroutine with null.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.concurrent.ListenableFuture

import javafx.scene.image.Image

import kotlinx.coroutines.CancellableContinuation

import no.callelor.common.Logger

internal class SymbolBytesTask(
    private val future: ListenableFuture<Image>,
    private val continuation: CancellableContinuation<ByteArray?>,
    private val tag: String
) : Runnable {
    override fun run() {
        try {
            val image = future.get()
            val png = ImageEncoder.toPngBytes(image)
            // The handler only runs if the coroutine was already cancelled when this resume
            // arrives.
            continuation.resume(png, ConversionErrorLogger(tag))
        } catch (ex: Exception) {
            Logger.error(tag, "Failed to get esriSymbolJsonToByteArray", ex)
            continuation.resume(null, VoidConversionErrorLogger(tag))
        }
    }
}
