/*
 * One touch contact with its flag bits and a compact text form.
 */
package no.callelor.arcgis.jvm.gesture.windows

data class TouchContact(val id: Int, val x: Double, val y: Double, val flags: Int) {
    // Flag bits: 0x2 down, 0x4 up, 0x10 primary.
    fun isDown() = flags and 0x2 != 0
    fun isUp() = flags and 0x4 != 0
    fun isPrimary() = flags and 0x10 != 0

    override fun toString(): String =
        "$id${if (isDown()) "D" else if (isUp()) "U" else "M"}${if (isPrimary()) "*" else ""}@${"%.1f".format(x)},${"%.1f".format(y)}"
}
