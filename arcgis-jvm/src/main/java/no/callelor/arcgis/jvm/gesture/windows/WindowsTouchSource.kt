package no.callelor.arcgis.jvm.gesture.windows

import com.sun.jna.Memory
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinDef.HWND
import com.sun.jna.platform.win32.WinDef.LPARAM
import com.sun.jna.platform.win32.WinDef.LRESULT
import com.sun.jna.platform.win32.WinDef.RECT
import com.sun.jna.platform.win32.WinDef.WPARAM
import com.sun.jna.platform.win32.WinUser
import com.sun.jna.platform.win32.WinUser.HHOOK
import com.sun.jna.ptr.IntByReference
import java.awt.Window
import java.awt.event.HierarchyEvent
import java.util.WeakHashMap
import javax.swing.JComponent
import javax.swing.SwingUtilities
import no.callelor.arcgis.jvm.gesture.GestureListener
import no.callelor.common.FeatureGate
import no.callelor.common.Logger

/**
 * Touch-gesture recognition for the map panels on Windows. Two message hooks on the thread that owns the
 * AWT windows read every `WM_TOUCH` message there, and the registered map panel the fingers are over is
 * found by hit-testing the stored window rectangles.
 *
 * The hooks are installed once, for the first registered window. They are not removed when a panel is
 * unregistered, only the component registration is.
 */
object WindowsTouchSource {
    /**
     * Lazy, so User32 is loaded only on first use.
     */
    private val user32 by lazy { User32.INSTANCE }

    /**
     * Only ever replaced as a whole list, never mutated, so the hook thread reads a consistent
     * snapshot.
     */
    @Volatile
    internal var registrations: List<TouchRegistration> = emptyList()
        private set
    /**
     * Incremented on unregister. Each registration records the value current when it was built.
     */
    private val componentVersions = WeakHashMap<JComponent, Long>()

    /** The gesture listener of each registered component; none once it is unregistered. */
    private val componentGestures = WeakHashMap<JComponent, GestureListener>()
    private val gestureSink = TwoFingerGesture(::targetAt)
    private var callWndHook: HHOOK? = null
    private var getMsgHook: HHOOK? = null
    /**
     * Kept in fields so the callbacks stay strongly reachable while the native hooks point at
     * them.
     */
    private val callWndProc = HookCallback(::onCallWndProc)
    private val getMsgProc = HookCallback(::onGetMessage)

    /** The **root** window the last touch went to. Only registrations in that window are hit-tested. */
    private var activeWindow: Long = 0L

    /**
     * Enables touch gestures for [component]. Safe to call repeatedly. Setting `callelor.windowsTouchGestures` to `false`
     * turns this off.
     */
    fun register(
        component: JComponent,
        gesture: GestureListener,
    ) {
        val enabled = System.getProperty("callelor.windowsTouchGestures")
        // Only "false", in any case, disables this; unset or any other value leaves it on.
        if (enabled?.equals("false", ignoreCase = true) == true) return
        componentGestures[component] = gesture
        // Listeners are added once per component, and later calls only refresh. refresh reads
        // componentGestures, so it does nothing after unregister.
        if (component !in componentVersions) {
            componentVersions[component] = 0L
            val refresh: () -> Unit = { componentGestures[component]?.let { addRegistration(component, it) } }
            component.addComponentListener(ComponentChangeListener(refresh))
            component.addHierarchyListener { e ->
                if (e.changeFlags and (HierarchyEvent.PARENT_CHANGED or HierarchyEvent.SHOWING_CHANGED).toLong() != 0L) {
                    refresh()
                }
            }
            component.addHierarchyBoundsListener(AncestorBoundsListener(refresh))
            // A new graphics configuration can change the scale, so the stored window info is
            // rebuilt.
            component.addPropertyChangeListener("graphicsConfiguration") { refresh() }
        }
        addRegistration(component, gesture)
    }

    /** Stops recognising touch gestures on [component]. The JVM-wide hook is shared and stays installed. */
    fun unregister(component: JComponent) {
        componentVersions[component]?.let { componentVersions[component] = it + 1 }
        componentGestures.remove(component)
        registrations = registrations.filterNot { it.component === component }
    }

    private fun addRegistration(
        component: JComponent,
        gesture: GestureListener,
    ) {
        try {
            val windowInfo = windowInfoFor(component)
            // Any older entry for this component is replaced. A null windowInfo leaves it with no
            // entry until the next refresh.
            val updated = registrations.filterNot { it.component === component }
            registrations =
                updated + listOfNotNull(
                    windowInfo?.let {
                        TouchRegistration(component, gesture, it, componentVersions[component] ?: 0)
                    },
                )
            val window =
                SwingUtilities.getWindowAncestor(component)
                    ?: return
            // Hooks are installed only once the component is showing in a window with a native
            // handle.
            if (windowInfo == null) return
            installHooks(window)
        } catch (e: Throwable) {
            Logger.info("WindowsTouchSource", "Failed to register the map for touch gestures", e)
        }
    }

    private fun windowInfoFor(component: JComponent): MapTarget? {
        if (!component.isShowing) return null
        val window = SwingUtilities.getWindowAncestor(component) ?: return null
        val rootHwnd = Native.getComponentPointer(window) ?: return null
        // The scale comes from the window's screen configuration; the origin is in unscaled window
        // coordinates.
        val transform = window.graphicsConfiguration?.defaultTransform ?: return null
        val origin = SwingUtilities.convertPoint(component, 0, 0, window)
        return MapTarget(Pointer.nativeValue(rootHwnd), transform.scaleX, transform.scaleY, origin.x.toDouble(), origin.y.toDouble(), component.width.toDouble(), component.height.toDouble())
    }

    private fun installHooks(window: Window) {
        // Installed at most once; later windows share the hooks on the first window's thread.
        if (callWndHook != null) return
        // The hooks watch the thread that owns the window.
        val awtThread = user32.GetWindowThreadProcessId(HWND(Native.getComponentPointer(window)), IntByReference())
        // WH_CALLWNDPROC sees sent messages and WH_GETMESSAGE sees retrieved ones, so WM_TOUCH is
        // caught either way.
        callWndHook = user32.SetWindowsHookEx(WinUser.WH_CALLWNDPROC, callWndProc, null, awtThread)
        getMsgHook = user32.SetWindowsHookEx(/* WH_GETMESSAGE */ 3, getMsgProc, null, awtThread)
        if (callWndHook == null || getMsgHook == null) {
            Logger.warn("WindowsTouchSource", "Touch gesture hooks not installed, lastError=${Native.getLastError()}")
            return
        }
        Logger.info("WindowsTouchSource", "Touch gestures enabled on the map (toolkit thread $awtThread)")
    }

    /**
     * Handles one `WM_TOUCH` message, whichever hook it arrived on. The low word of [wParam] is the contact
     * count and [lParam] is the touch-input handle passed to `GetTouchInputInfo`.
     */
    private fun dispatchTouch(
        windowHandle: Long,
        wParam: Long,
        lParam: Pointer,
    ) {
        // Set before the contacts are read, so targetAt hit-tests against this message's root
        // window.
        activeWindow =
            if (windowHandle == 0L) {
                0L
            } else {
                // Registrations are keyed by their top-level window, so the root of the message's target is kept.
                user32.GetAncestor(HWND(Pointer(windowHandle)), WinUser.GA_ROOT)?.pointer?.let(Pointer::nativeValue) ?: 0L
            }
        // Only the low 16 bits count; for example, wParam 0x10003 gives 3 contacts.
        val count = (wParam and 0xFFFF).toInt()
        val contacts =
            if (count <= 0) {
                emptyList()
            } else {
                val entrySize = SizeTable.sizeFor(Native.POINTER_SIZE).toLong()
                // One buffer holding count entries, each sized for the current pointer width.
                val inputs = Memory(count * entrySize)
                if (!TouchUser32.instance.GetTouchInputInfo(lParam, count, inputs, entrySize.toInt())) {
                    emptyList()
                } else {
                    // The contact id and flags follow the source handle, whose size is the pointer size.
                    val slot = if (Native.POINTER_SIZE == 8) 16L else 12L
                    (0 until count).map { index ->
                        val base = index * entrySize
                        TouchContact(
                            id = inputs.getInt(base + slot),
                            x = inputs.getInt(base) / 100.0,
                            y = inputs.getInt(base + 4) / 100.0,
                            flags = inputs.getInt(base + slot + 4),
                        )
                    }
                }
            }
        gestureSink.onContacts(contacts)
    }

    /** The registered map under the screen point ([x], [y]) in the window the last touch went to, or null if none. */
    private fun targetAt(
        x: Double,
        y: Double,
    ): GestureTarget? {
        if (!FeatureGate.isNativeAllowed()) return null
        for (registration in registrations) {
            // Registrations in other root windows are skipped. The first containing match, in
            // registration order, wins.
            if (registration.windowInfo.rootHwnd != activeWindow) continue
            val rootRect = RECT()
            // The window rectangle is fetched on every call, so moved windows hit-test correctly.
            // A failed fetch skips that registration.
            if (!user32.GetWindowRect(HWND(Pointer(registration.windowInfo.rootHwnd)), rootRect)) continue
            val local = registration.windowInfo.toPanelPoint(x, y, rootRect.left, rootRect.top)
            if (registration.windowInfo.contains(local)) {
                return WindowsTouchTarget(registration, rootRect)
            }
        }
        return null
    }

    private fun onCallWndProc(
        code: Int,
        wParam: WPARAM,
        lParam: Pointer,
    ): LRESULT {
        // A negative code must go straight to the next hook with nothing else done.
        if (code >= 0) {
            try {
                // 576 is WM_TOUCH.
                if (TouchInputReader.callWndMessage(lParam) == 576) {
                    dispatchTouch(
                        TouchInputReader.callWndHwnd(lParam),
                        TouchInputReader.callWndWParam(lParam),
                        TouchInputReader.callWndLParam(lParam),
                    )
                }
            } catch (
                @Suppress("TooGenericExceptionCaught") e: Throwable,
            ) {
                // Any failure cancels the gesture state, and runCatching keeps a failing cancel
                // from escaping into the native hook.
                runCatching { gestureSink.cancel() }
                Logger.info("WindowsTouchSource", "Touch hook failed", e)
            }
        }
        // The next hook is always called, so other hooks and the window still receive the message.
        return user32.CallNextHookEx(callWndHook, code, wParam, LPARAM(Pointer.nativeValue(lParam)))
    }

    private fun onGetMessage(
        code: Int,
        wParam: WPARAM,
        lParam: Pointer,
    ): LRESULT {
        // 1 is PM_REMOVE: the message has been taken off the queue.
        if (code >= 0 && wParam.toInt() == 1) {
            try {
                // 576 is WM_TOUCH.
                if (TouchInputReader.msgMessage(lParam) == 576) {
                    dispatchTouch(
                        TouchInputReader.msgHwnd(lParam),
                        TouchInputReader.msgWParam(lParam),
                        TouchInputReader.msgLParam(lParam),
                    )
                }
            } catch (
                @Suppress("TooGenericExceptionCaught") e: Throwable,
            ) {
                runCatching { gestureSink.cancel() }
                Logger.info("WindowsTouchSource", "Touch hook failed", e)
            }
        }
        return user32.CallNextHookEx(getMsgHook, code, wParam, LPARAM(Pointer.nativeValue(lParam)))
    }
}
