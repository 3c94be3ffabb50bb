/*
 * Declares Provider, whose getHandle returns an UpdateSource rather than a Handle.
 */
package no.callelor.arcgis.jvm.contracts

import no.callelor.arcgis.jvm.location.UpdateSource

interface Provider {
    fun getHandle(): UpdateSource
}
