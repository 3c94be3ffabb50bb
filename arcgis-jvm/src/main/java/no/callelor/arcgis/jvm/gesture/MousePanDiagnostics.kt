package no.callelor.arcgis.jvm.gesture

import no.callelor.common.Logger

/**
 * Opt-in logging for mouse pan diagnostics.
 *
 * Enable with `CALLELOR_MOUSE_PAN_DIAGNOSTICS=1`.
 * Messages are logged with the tag `MousePan`.
 */
internal object MousePanDiagnostics {
    /**
     * Read once at class initialisation; later changes to the variable have no effect.
     */
    private val enabled: Boolean =
        System.getenv("CALLELOR_MOUSE_PAN_DIAGNOSTICS") == "1"

    fun isEnabled(): Boolean =
        enabled

    /**
     * The message lambda is evaluated only when diagnostics are enabled.
     */
    fun logDiagnostic(message: () -> String) {
        if (enabled) {
            Logger.info("MousePan", message())
        }
    }
}
