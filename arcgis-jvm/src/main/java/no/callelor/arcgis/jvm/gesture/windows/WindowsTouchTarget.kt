package no.callelor.arcgis.jvm.gesture.windows

import com.sun.jna.platform.win32.WinDef.RECT

/**
 * The [GestureTarget] found under the fingers, bound to the root window rectangle read when it was looked
 * up. [isAvailable] checks the component registration is still the one that was hit.
 */
class WindowsTouchTarget internal constructor(private val registration: TouchRegistration, private val rect: RECT) : GestureTarget {
    override val host = registration.gesture

    /**
     * Both the component identity and the registration version must match, so another registration
     * of the same component no longer counts as this target.
     */
    override fun isAvailable(): Boolean =
        WindowsTouchSource.registrations.any { it.component === registration.component && it.version == registration.version }

    /**
     * Uses the rectangle captured at lookup, not the window's current one.
     */
    override fun hitTest(
        screenX: Double,
        screenY: Double,
    ) = registration.windowInfo.toPanelPoint(screenX, screenY, rect.left, rect.top)
}
