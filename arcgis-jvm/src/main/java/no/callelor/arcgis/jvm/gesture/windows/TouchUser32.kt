package no.callelor.arcgis.jvm.gesture.windows

import com.sun.jna.Pointer
import com.sun.jna.win32.StdCallLibrary

/** The `user32` touch function not mapped by jna-platform's `User32`. */
@Suppress("FunctionName")
interface TouchUser32 : StdCallLibrary {
    /**
     * Returns false on failure. cbSize is the byte size of one entry in pInputs.
     */
    fun GetTouchInputInfo(
        hTouchInput: Pointer,
        cInputs: Int,
        pInputs: Pointer,
        cbSize: Int,
    ): Boolean

    companion object {
        /** Loaded on first use by [User32Holder], so the DLL is only touched on Windows. */
        val instance: TouchUser32
            get() = User32Holder.get()
    }
}
