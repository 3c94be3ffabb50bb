/*
 * Registers a listener for location events and returns a Subscription handle for it.
 */
package no.callelor.arcgis.jvm.location

import no.callelor.common.model.location.LocationEvent

interface UpdateSource {
    fun subscribe(listener: (LocationEvent) -> Unit): Subscription
}
