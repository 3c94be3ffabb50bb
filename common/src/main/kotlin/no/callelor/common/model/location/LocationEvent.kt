/*
 * One location fix; every field is required except bearing, which may be null.
 */
package no.callelor.common.model.location

data class LocationEvent(
    val x: Double,
    val y: Double,
    val wkid: Int,
    val accuracy: Double,
    val bearing: Double?,
)
