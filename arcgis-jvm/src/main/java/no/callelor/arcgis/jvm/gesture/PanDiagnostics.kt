/*
 * Logs pan diagnostics only when the environment variable is exactly "1", which is read once;
 * otherwise message lambdas are never invoked.
 */
package no.callelor.arcgis.jvm.gesture

import no.callelor.common.Logger

object PanDiagnostics {
    private val diagnosticsEnabled = System.getenv("CALLELOR_MOUSE_PAN_DIAGNOSTICS") == "1"

    val isEnabled: Boolean
        get() = diagnosticsEnabled

    fun log(messageProvider: () -> String) {
        if (diagnosticsEnabled) Logger.log("MousePan", messageProvider())
    }
}
