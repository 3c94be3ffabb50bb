package no.callelor.arcgis.jvm

import kotlin.coroutines.CoroutineContext

import no.callelor.common.Logger

internal class VoidConversionErrorLogger(private val tag: String) : (Throwable, Nothing?, CoroutineContext) -> Unit {
    override fun invoke(p1: Throwable, p2: Nothing?, p3: CoroutineContext) {
        Logger.error(tag, "Failed to convert esriSymbolJsonToByteArray", p1)
    }
}
