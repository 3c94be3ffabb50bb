/*
 * Keeps a gesture engaged after stop() until pollActive() first reports it inactive. start sets
 * armed and latched, stop clears armed, and a false poll clears latched; nothing counts as engaged
 * unless enabled.
 */
package no.callelor.arcgis.jvm.gesture

internal class GestureLatch {
    private var armed = false
    private var latched = false
    private var enabled = false

    fun start(enabled: Boolean) {
        armed = true
        latched = true
        this.enabled = enabled
    }

    fun stop() {
        armed = false
    }

    fun pollActive(): Boolean = (armed && enabled).also { active ->
        if (!active) latched = false
    }

    fun canContinue(cancelled: Boolean): Boolean = enabled && (armed || latched) && !cancelled

    fun isEngaged(): Boolean = enabled && (armed || latched)
}
