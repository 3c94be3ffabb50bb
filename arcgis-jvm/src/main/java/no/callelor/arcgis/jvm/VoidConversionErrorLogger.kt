/*
 * Logs a failed resume under the given tag, like the ByteArray handler. The Nothing? type lets it
 * match a resume whose value is the null literal.
 */
package no.callelor.arcgis.jvm

import kotlin.coroutines.CoroutineContext

import no.callelor.common.Logger

internal class VoidConversionErrorLogger(private val tag: String) : (Throwable, Nothing?, CoroutineContext) -> Unit {
    override fun invoke(cause: Throwable, value: Nothing?, context: CoroutineContext) {
        Logger.error(tag, "Failed to convert esriSymbolJsonToByteArray", cause)
    }
}
