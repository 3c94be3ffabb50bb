package no.callelor.arcgis.jvm.location

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.location.LocationDataSource
import no.callelor.arcgis.jvm.contracts.Provider
import no.callelor.common.model.location.LocationEvent

/**
 * Feeds the host's [LocationEvent]s from [provider] to the map's location display while started.
 */
class AppLocationDataSource(private val provider: Provider) : LocationDataSource() {
    private var subscription: Subscription? = null

    /** The position of the last location handed on, if any. */
    @Volatile
    var lastLocation: Point? = null
        private set

    override fun onStart() {
        // Each event moves the position and, when present, the heading; events arrive only while
        // subscribed.
        subscription = provider.getHandle().subscribe { event ->
            val update = event.toPendingUpdate()
            // Set before handing the location on, so a reader of lastLocation never lags the
            // display.
            lastLocation = update.location.position
            updateLocation(update.location)
            update.bearing?.let { updateHeading(it) }
        }
        // Start is reported as complete at once with no error; locations follow later through the
        // subscription.
        onStartCompleted(null)
    }

    override fun onStop() = detach()

    /** Stops listening to the host's location events. */
    fun detach() {
        subscription?.cancel()
        // Cleared so a second detach, or onStop after detach, does nothing.
        subscription = null
    }

    private fun LocationEvent.toPendingUpdate() = PendingUpdate(
        Location(Point(x, y, SpatialReference.create(wkid)), accuracy),
        bearing,
    )
}
