/*
 * The handle that UpdateSource.subscribe returns, with a single cancel operation.
 */
package no.callelor.arcgis.jvm.location

interface Subscription {
    fun cancel()
}
