package no.callelor.arcgis.jvm.gesture

import no.callelor.common.AppLog

/**
 * Opt-in logging for mouse pan diagnostics.
 *
 * Enable with `CALLELOR_MOUSE_PAN_DIAGNOSTICS=1`.
 * Messages are logged with the tag `MousePan`.
 */
internal object MousePanDiagnostics {
    private val enabled: Boolean =
        System.getenv("CALLELOR_MOUSE_PAN_DIAGNOSTICS") == "1"

    fun isEnabled(): Boolean =
        enabled

    fun logDiagnostic(message: () -> String) {
        if (enabled) {
            AppLog.info("MousePan", message())
        }
    }
}
