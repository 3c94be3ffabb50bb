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

    fun Pointer.longAtSlot0(numWords: Int, pointerIndex: Int) = readWord(0)
    fun Pointer.longAtSlot1(numWords: Int, pointerIndex: Int) = readWord(1)
    fun Pointer.longAtSlot2(numWords: Int, pointerIndex: Int) = readWord(2)
    fun Pointer.intAtSlot1(numWords: Int, pointerIndex: Int) = getInt(Native.POINTER_SIZE.toLong())
    fun Pointer.intAtSlot2(numWords: Int, pointerIndex: Int) = getInt(2L * Native.POINTER_SIZE)
    fun Pointer.pointerAtSlot0(numWords: Int, pointerIndex: Int) = Pointer(readWord(0))
    fun Pointer.pointerAtSlot3(numWords: Int, pointerIndex: Int) = Pointer(readWord(3))
    fun Pointer.longAtSlot3(numWords: Int, pointerIndex: Int) = readWord(3)

}
