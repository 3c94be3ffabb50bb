/*
 * Holds a runtime location together with a bearing that may be null.
 */
package no.callelor.arcgis.jvm.location

import com.esri.arcgisruntime.location.LocationDataSource.Location

internal data class PendingUpdate(
    val location: Location,
    val bearing: Double?
)
