/*
 * Looks up a size by key: key 8 gives 48, any other gives 40.
 */
package no.callelor.arcgis.jvm.gesture.windows

object SizeTable {
    fun sizeFor(key: Int): Int = when (key) {
        8 -> WIDE
        else -> DEFAULT
    }

    private const val DEFAULT = 40
    private const val WIDE = 48
}
