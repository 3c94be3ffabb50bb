package no.callelor.arcgis.jvm.gesture.windows

import com.sun.jna.platform.win32.WinDef.RECT

/**
 * The [TouchTarget] found under the fingers, bound to the root window rectangle read when it was looked
 * up. [isAvailable] checks the component registration is still the one that was hit.
 */
class WindowsTouchTarget internal constructor(private val registration: TouchRegistration, private val rect: RECT) : TouchTarget {
    override val host = registration.gesture

    override val isAvailable: Boolean
        get() = WindowsTouchSource.registrations.any { it.component === registration.component && it.version == registration.version }

    override fun hitTest(
        x: Double,
        y: Double,
    ) = registration.windowInfo.toPanelPoint(x, y, rect.left, rect.top)
}
