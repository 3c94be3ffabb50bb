package no.callelor.arcgis.jvm.gesture.windows

import com.sun.jna.Pointer
import com.sun.jna.platform.win32.WinDef.LRESULT
import com.sun.jna.platform.win32.WinDef.WPARAM
import com.sun.jna.platform.win32.WinUser

/** A `SetWindowsHookEx` hook procedure that hands each call to [handler]. */
class HookCallback(
    private val handler: (code: Int, wParam: WPARAM, lParam: Pointer) -> LRESULT,
) : WinUser.HOOKPROC {
    /**
     * Named callback, which is the method JNA invokes for a callback interface.
     */
    fun callback(
        code: Int,
        wParam: WPARAM,
        lParam: Pointer,
    ): LRESULT = handler(code, wParam, lParam)
}
