/*
 * Logs a failure under the given tag when used as a resume cancellation handler; the value and the
 * coroutine context are ignored.
 */
package no.callelor.arcgis.jvm

import kotlin.coroutines.CoroutineContext

import no.callelor.common.Logger

internal class ConversionErrorLogger(private val tag: String) : (Throwable, ByteArray?, CoroutineContext) -> Unit {
    override fun invoke(cause: Throwable, value: ByteArray?, context: CoroutineContext) {
        Logger.error(tag, "Failed to convert esriSymbolJsonToByteArray", cause)
    }
}
