/*
 * Result of a pointer move: whether it was consumed, and the pan delta.
 */
package no.callelor.arcgis.jvm.gesture

data class Motion(
    val consumed: Boolean,
    val dx: Double = 0.0,
    val dy: Double = 0.0,
)
