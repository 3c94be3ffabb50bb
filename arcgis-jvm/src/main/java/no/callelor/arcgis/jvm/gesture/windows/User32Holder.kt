/*
 * Loads user32 through JNA on the first get() call and returns that one instance afterwards.
 */
package no.callelor.arcgis.jvm.gesture.windows

import com.sun.jna.Native
import com.sun.jna.win32.W32APIOptions

object User32Holder {
    private val user32: TouchUser32 by lazy {
        Native.load("user32", TouchUser32::class.java, W32APIOptions.DEFAULT_OPTIONS)
    }

    fun get() = user32
}
