/*
 * Filters every mouse event that reaches the node and turns map-targeted drags into map pans. A
 * MousePanState decides which presses start a gesture, how far each drag moves, and which releases
 * and clicks are swallowed. handleEvent runs once per event in a fixed order: reset the per-press
 * counters, cancel on consumed events or touch pan, feed the state machine, pan the view, consume
 * owned events, then sync the closed-hand cursor and panTimer. A secondary press held pending is
 * copied together with its release, and when the following click counts as a right click, all
 * three copies are re-fired with replaying set. Replacing the map, an active touch pan, or a
 * navigation lock cancels the gesture.
 */
package no.callelor.arcgis.jvm.gesture

import com.esri.arcgisruntime.mapping.view.LocationDisplay.AutoPanMode
import com.esri.arcgisruntime.mapping.view.MapView
import javafx.event.Event
import javafx.scene.Cursor
import javafx.scene.Node
import javafx.scene.input.ContextMenuEvent
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import no.callelor.common.OverlayState

/**
 * Nothing here removes the filters installed in init, so the controller keeps receiving events for
 * as long as the node holds them.
 */
class MapMouseGestureController(
    private val mapView: MapView,
    node: Node,
    internal val touchTracker: MapGestureBridge,
) {
    /**
     * Every cancel path goes through its cancel(), and its isActive flag alone decides the cursor
     * swap in updateCursor.
     */
    private val dragStateMachine = MousePanState()
    /**
     * Meaningful only while grabbing is true; updateCursor puts it back when the gesture ends.
     */
    private var savedCursor: Cursor? = null
    /**
     * Makes updateCursor act once per transition, so the cursor is saved and panTimer is started
     * exactly once per gesture.
     */
    private var grabbing = false
    /**
     * Cleared on each accepted press, so the first nonzero drag of every gesture switches location
     * auto-pan off.
     */
    private var autoPanSuppressed = false
    /**
     * These copies live until a right click replays them, a cancel clears them, or a press with no
     * other button held clears them.
     */
    private var pendingRightPress: MouseEvent? = null
    private var pendingRightRelease: MouseEvent? = null
    /**
     * True only while the copied events are being re-fired; the try/finally in handleEvent clears
     * it even if a handler throws.
     */
    internal var replaying = false
    // Set when a secondary-button press starts a gesture; cleared on a fresh press.
    internal var secondaryPressed = false
    /**
     * Incremented on every press; used only in log output, to tie log lines to one press.
     */
    private var sequence = 0
    /**
     * The counters below reset on every press; dragCount == 1 also picks the drag event that gets
     * logged.
     */
    private var dragCount = 0
    private var totalDragX = 0.0
    private var totalDragY = 0.0
    private val controllerId = Integer.toHexString(System.identityHashCode(this))
    /**
     * Started and stopped only alongside the cursor swap in updateCursor.
     */
    private val panTimer = TouchLockTimer(this)

    init {
        // An event filter runs in the capturing phase, before the map's own handlers, so this
        // controller can consume events first.
        node.addEventFilter(MouseEvent.ANY, MouseEventForwarder(this))
        node.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, ContextMenuConsumer(this))
        // A new map drops any pending right-click copies and ends the drag.
        mapView.mapProperty().addListener { _, _, _ -> cancelGesture("map-replaced") }
        mapView.focusedProperty().addListener { _, _, focused -> log("focus-changed focused=$focused") }
        log("installed")
    }

    /**
     * For example, if mouse pan is enabled but a touch pan is active, this returns false, and a
     * press that was just accepted is cancelled at once.
     */
    internal fun canPan(): Boolean = mapView.isEnableMousePan && !touchTracker.isPanActive && !OverlayState.isShowing()

    /**
     * Logs only when a gesture was live, but always clears the pending copies. It leaves
     * secondaryPressed and replaying untouched.
     */
    fun cancelGesture(reason: String) {
        if (dragStateMachine.isActive || grabbing) log("cancel reason=$reason")
        pendingRightPress = null
        pendingRightRelease = null
        dragStateMachine.cancel()
        updateCursor()
    }

    private fun describe(reason: String): String = buildString {
        append("FX controller=")
        append(controllerId)
        append(" seq=")
        append(sequence)
        append(" ")
        append(reason)
        append(" ")
        append(dragStateMachine.describe())
        append(" focused=")
        append(mapView.isFocused)
        append(" mousePan=")
        append(mapView.isEnableMousePan)
        append(" overlayLocked=")
        append(OverlayState.isShowing())
        append(" touchActive=")
        append(touchTracker.isPanActive)
        append(" drags=")
        append(dragCount)
        append(" delta=")
        append(totalDragX)
        append("/")
        append(totalDragY)
    }

    private fun log(reason: String) {
        // The message goes in as a lambda, so PanDiagnostics decides whether describe runs.
        PanDiagnostics.log { describe(reason) }
    }

    private fun logEvent(
        label: String,
        event: MouseEvent,
    ) {
        // Returns early so the long event string is never built while diagnostics are off.
        if (!PanDiagnostics.isEnabled) return
        log(
            "$label event=${event.eventType} button=${event.button} ctrl=${event.isControlDown} " +
                "buttons=${event.isPrimaryButtonDown}/${event.isMiddleButtonDown}/" +
                "${event.isSecondaryButtonDown} clickCount=${event.clickCount} " +
                "consumed=${event.isConsumed} synthesized=${event.isSynthesized} " +
                "target=${event.target.javaClass.simpleName} targetsMap=${isEventOnMap(event)}",
        )
    }

    /**
     * Walks up the target's parent chain and is true when the target is mapView or any node under
     * it; a target that is not a Node gives false.
     */
    private fun isEventOnMap(event: MouseEvent): Boolean {
        var node = event.target as? Node
        while (node != null) {
            if (node === mapView) return true
            node = node.parent
        }
        return false
    }

    private fun updateCursor() {
        // Only the two state changes act; calling this after every event is otherwise a no-op.
        if (dragStateMachine.isActive && !grabbing) {
            savedCursor = mapView.cursor
            mapView.cursor = Cursor.CLOSED_HAND
            grabbing = true
            panTimer.start()
        } else if (!dragStateMachine.isActive && grabbing) {
            mapView.cursor = savedCursor
            grabbing = false
            panTimer.stop()
        }
    }

    @Suppress("CyclomaticComplexMethod", "ComplexMethod", "LongMethod")
    internal fun handleEvent(event: MouseEvent) {
        var consumed = false
        var menuEvent: MouseEvent? = null
        // Pending copies and secondaryPressed are cleared only when no other button is held, so a
        // chord press keeps an earlier right-click capture. The counters reset on every press.
        if (event.eventType == MouseEvent.MOUSE_PRESSED) {
            if (!isOtherButtonDown(event)) {
                pendingRightPress = null
                pendingRightRelease = null
                secondaryPressed = false
            }
            sequence += 1
            dragCount = 0
            totalDragX = 0.0
            totalDragY = 0.0
            logEvent("before", event)
        }
        // This runs before dispatch, so an event already consumed by another filter, or any event
        // during a touch pan, ends the gesture before it is handled.
        if (event.isConsumed || touchTracker.isPanActive) cancelGesture("consumed-event-or-touch")
        when (event.eventType) {
            MouseEvent.MOUSE_PRESSED -> {
                // A press is considered only if it is unconsumed, not synthesized (for example
                // from touch), and aimed at the map.
                if (!event.isConsumed &&
                    !event.isSynthesized &&
                    !touchTracker.isPanActive &&
                    isEventOnMap(event)
                ) {
                    // Converts scene coordinates to mapView-local space, which is the space every
                    // position given to the state machine uses.
                    val position = mapView.sceneToLocal(event.sceneX, event.sceneY)
                    consumed =
                        dragStateMachine.press(
                            toButtonKind(event.button),
                            event.isControlDown,
                            position.x,
                            position.y,
                            isOtherButtonDown(event),
                        )
                    // The result of press also decides whether the event is consumed further down.
                    if (consumed) {
                        autoPanSuppressed = false
                        if (event.button == MouseButton.SECONDARY) {
                            secondaryPressed = true
                            // A press is copied for replay only when the state machine leaves the
                            // right button pending.
                            if (dragStateMachine.isPendingRight) {
                                pendingRightPress = copyEvent(event)
                            }
                        }
                        // The press is still consumed, because consumed stays true after this
                        // cancel.
                        if (!canPan()) cancelGesture("navigation-lock-or-touch")
                    }
                }
            }

            MouseEvent.MOUSE_DRAGGED -> {
                val position = mapView.sceneToLocal(event.sceneX, event.sceneY)
                dragCount += 1
                if (dragCount == 1) logEvent("first-drag-before", event)
                // move is called even when dragging is not allowed; it receives allowDrag false,
                // and the line above only logs that case.
                val allowDrag = canPan() && !event.isConsumed
                if (dragStateMachine.isActive && !allowDrag) log("cancel reason=drag-not-allowed")
                val movement = dragStateMachine.move(position.x, position.y, allowDrag)
                totalDragX += movement.dx
                totalDragY += movement.dy
                // Zero movement changes nothing. For example, a move of dx=5, dy=-3 adds to the
                // totals, turns auto-pan off if it is the first movement, and pans the map by 5
                // and -3.
                if (movement.dx != 0.0 || movement.dy != 0.0) {
                    if (!autoPanSuppressed) {
                        // Location auto-pan is switched off once per gesture, on its first movement.
                        mapView.locationDisplay.autoPanMode = AutoPanMode.OFF
                        autoPanSuppressed = true
                    }
                    panMapView(mapView, movement.dx, movement.dy)
                }
                consumed = movement.consumed
            }

            MouseEvent.MOUSE_RELEASED -> {
                // A release copy is taken only when a press copy exists, so the two always form a
                // pair.
                if (event.button == MouseButton.SECONDARY && pendingRightPress != null) {
                    pendingRightRelease = copyEvent(event)
                }
                consumed = dragStateMachine.release(toButtonKind(event.button))
            }

            MouseEvent.MOUSE_CLICKED -> {
                // Short-circuit order: consumeRightClick runs only for secondary clicks, and it
                // runs before canPan, so its effect applies even when panning is locked.
                if (event.button == MouseButton.SECONDARY &&
                    dragStateMachine.consumeRightClick() &&
                    canPan()
                ) {
                    menuEvent = copyEvent(event)
                }
                // Called for every click, including a secondary click already seen above.
                consumed = dragStateMachine.consumeClick(toButtonKind(event.button))
            }
        }
        // Consumption happens after dispatch, so the state machine always sees the event first.
        if (consumed) event.consume()
        // Logs presses, releases, clicks and only the first drag, which keeps drag logging to one
        // line per press.
        if (event.eventType == MouseEvent.MOUSE_PRESSED ||
            event.eventType == MouseEvent.MOUSE_RELEASED ||
            event.eventType == MouseEvent.MOUSE_CLICKED ||
            (event.eventType == MouseEvent.MOUSE_DRAGGED && dragCount == 1)
        ) {
            logEvent("after owned=$consumed", event)
        }
        // Runs after every event, including one that cancelled the gesture, so the cursor and
        // timer match the final state.
        updateCursor()
        // Replay needs all three copies; if the press or release copy is missing, the click copy
        // is dropped.
        val replay = menuEvent
        if (replay != null) {
            val press = pendingRightPress
            val release = pendingRightRelease
            if (press != null && release != null) {
                // Cleared before firing, so the same copies cannot be fired a second time.
                pendingRightPress = null
                pendingRightRelease = null
                log("replay-right-click")
                replaying = true
                try {
                    // Fired in their original order, each to the target it was recorded with.
                    Event.fireEvent(press.target, press)
                    Event.fireEvent(release.target, release)
                    Event.fireEvent(replay.target, replay)
                } finally {
                    replaying = false
                }
            }
        }
    }

    companion object {
        /**
         * NONE and any button beyond these three map to Other.
         */
        private fun toButtonKind(button: MouseButton): MouseButtonKind =
            when (button) {
                MouseButton.PRIMARY -> MouseButtonKind.Primary
                MouseButton.MIDDLE -> MouseButtonKind.Middle
                MouseButton.SECONDARY -> MouseButtonKind.Secondary
                else -> MouseButtonKind.Other
            }

        /**
         * True when any button other than the event's own is held. For example, a secondary press
         * while primary is down gives true, and a lone primary press gives false.
         */
        private fun isOtherButtonDown(event: MouseEvent): Boolean {
            if (event.button != MouseButton.PRIMARY && event.isPrimaryButtonDown) return true
            if (event.button != MouseButton.MIDDLE && event.isMiddleButtonDown) return true
            if (event.button != MouseButton.SECONDARY && event.isSecondaryButtonDown) return true
            return false
        }

        /**
         * Builds a fresh, unconsumed event with the same fields, except that stillSincePress is
         * always true, so the replayed events read as motionless clicks.
         */
        private fun copyEvent(event: MouseEvent): MouseEvent =
            MouseEvent(
                event.source,
                event.target,
                event.eventType,
                event.x,
                event.y,
                event.screenX,
                event.screenY,
                event.button,
                event.clickCount,
                event.isShiftDown,
                event.isControlDown,
                event.isAltDown,
                event.isMetaDown,
                event.isPrimaryButtonDown,
                event.isMiddleButtonDown,
                event.isSecondaryButtonDown,
                event.isSynthesized,
                event.isPopupTrigger,
                true,
                event.pickResult,
            )
    }
}
