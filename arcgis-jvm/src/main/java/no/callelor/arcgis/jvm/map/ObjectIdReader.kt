/*
 * Returns the OBJECTID attribute, read as a Long, as a string. Absent or non-Long values give
 * null.
 */
package no.callelor.arcgis.jvm.map

import com.esri.arcgisruntime.data.Feature

object ObjectIdReader {
    fun getObjectId(feature: Feature): String? {
        return try {
            (feature.attributes.getOrDefault("OBJECTID", null) as Long?)?.toString()
        } catch (e: Exception) {
            null
        }
    }
}
