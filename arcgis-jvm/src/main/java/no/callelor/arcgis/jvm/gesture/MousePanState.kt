/*
 * Tracks which mouse button owns a pan, which buttons are held or were pressed, and the anchor
 * used to compute drag deltas. press picks an owner, move returns deltas from the last reported
 * point, and release drops ownership. A secondary press must move past a distance threshold before
 * it pans; if it is released short of that, uncancelled and with no other button held, it becomes
 * a right click for consumeRightClick. A move arriving with nativeDrag false cancels the pan.
 */
package no.callelor.arcgis.jvm.gesture

class MousePanState {
    private var activeButton: MouseButtonKind? = null
    private val heldButtons = mutableSetOf<MouseButtonKind>()
    private val clickedButtons = mutableSetOf<MouseButtonKind>()
    private var anchorX = 0.0
    private var anchorY = 0.0
    private var cancelled = false
    private var pendingRight = false
    private var rightClickReady = false
    val isPendingRight: Boolean
        get() = pendingRight

    val isActive: Boolean
        get() = activeButton != null && !cancelled

    fun describe(): String = "owner=$activeButton held=$heldButtons clicks=$clickedButtons cancelled=$cancelled active=$isActive pendingRight=$pendingRight"

    fun press(button: MouseButtonKind, allowPrimaryOwner: Boolean, x: Double, y: Double, nativeDrag: Boolean): Boolean {
        if (!nativeDrag) {
            activeButton = null
            heldButtons.clear()
            clickedButtons.clear()
            cancelled = false
            pendingRight = false
            rightClickReady = false
        }
        // Reachable only during a native drag, because otherwise the held buttons were just
        // cleared; extra buttons join without changing the owner or anchor, and they drop any
        // pending right click.
        if (heldButtons.isNotEmpty()) {
            pendingRight = false
            heldButtons += button
            clickedButtons += button
            return true
        }
        // Primary may own the pan only when allowPrimaryOwner is set, and no button takes
        // ownership during a native drag.
        val eligible = !nativeDrag && (button == MouseButtonKind.Middle || button == MouseButtonKind.Secondary || button == MouseButtonKind.Primary && allowPrimaryOwner)
        if (!eligible) return false
        activeButton = button
        pendingRight = button == MouseButtonKind.Secondary
        heldButtons += button
        clickedButtons += button
        anchorX = x
        anchorY = y
        return true
    }

    fun move(x: Double, y: Double, nativeDrag: Boolean): Motion {
        if (heldButtons.isEmpty()) return Motion(consumed = false)
        if (!nativeDrag) cancel()
        if (!isActive) return Motion(consumed = true)
        val dx = x - anchorX
        val dy = y - anchorY
        if (pendingRight) {
            val distanceSquared = dx * dx + dy * dy
            // E.g. moving 3 px right and 4 px down (distance 5) is swallowed under the 6 px
            // threshold; the anchor is not updated, so the distance keeps being measured from the
            // press point.
            if (distanceSquared < rightDragThresholdPx * rightDragThresholdPx) return Motion(consumed = true)
            pendingRight = false
        }
        return Motion(consumed = true, dx = dx, dy = dy).also {
            anchorX = x
            anchorY = y
        }
    }

    fun release(button: MouseButtonKind): Boolean {
        if (!heldButtons.remove(button)) return false
        if (activeButton == button) {
            rightClickReady = button == MouseButtonKind.Secondary && pendingRight && !cancelled && heldButtons.isEmpty()
            pendingRight = false
            activeButton = null
        }
        return true
    }

    fun consumeClick(button: MouseButtonKind): Boolean = clickedButtons.remove(button)

    fun consumeRightClick(): Boolean = rightClickReady.also { rightClickReady = false }

    fun cancel() {
        rightClickReady = false
        cancelled = true
    }

    private companion object {
        // Distance a right-button drag must travel before it starts panning.
        private const val rightDragThresholdPx = 6.0
    }
}
