package no.callelor.arcgis.jvm

import kotlin.coroutines.CoroutineContext

import no.callelor.common.Logger

internal class ConversionErrorLogger(private val tag: String) : (Throwable, ByteArray?, CoroutineContext) -> Unit {
    override fun invoke(p1: Throwable, p2: ByteArray?, p3: CoroutineContext) {
        Logger.error(tag, "Failed to convert esriSymbolJsonToByteArray", p1)
    }
}
