/*
 * Reads fields from native structures laid out in pointer-sized words, so byte offsets depend on
 * the platform.
 */
package no.callelor.arcgis.jvm.gesture.windows

import com.sun.jna.Native
import com.sun.jna.Pointer

object TouchInputReader {

    // Reads the pointer-sized word at the given slot; 4-byte words are zero-extended.
    private fun Pointer.readWord(index: Int): Long {
        val size = Native.POINTER_SIZE
        val offset = index.toLong() * size
        return if (size == Long.SIZE_BYTES) getLong(offset)
        else getInt(offset).toLong() and 0xFFFF_FFFFL
    }

    fun msgHwnd(pointer: Pointer) = pointer.readWord(0)
    fun callWndWParam(pointer: Pointer) = pointer.readWord(1)
    fun msgWParam(pointer: Pointer) = pointer.readWord(2)
    /**
     * Only four bytes are read from word 1 here, and from word 2 below.
     */
    fun msgMessage(pointer: Pointer) = pointer.getInt(Native.POINTER_SIZE.toLong())
    fun callWndMessage(pointer: Pointer) = pointer.getInt(2L * Native.POINTER_SIZE)
    fun callWndLParam(pointer: Pointer) = Pointer(pointer.readWord(0))
    fun msgLParam(pointer: Pointer) = Pointer(pointer.readWord(3))
    fun callWndHwnd(pointer: Pointer) = pointer.readWord(3)

}
