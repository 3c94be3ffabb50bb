// Stand-in for the ArcGIS Runtime class LocationDataSource: a started/stopped source that pushes locations and headings.
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

public abstract class LocationDataSource {
    public static class Location {
        private final Point position;
        private final double horizontalAccuracy;

        public Location(Point position, double horizontalAccuracy) {
            this.position = position;
            this.horizontalAccuracy = horizontalAccuracy;
        }

        public Point getPosition() { return position; }

        public double getHorizontalAccuracy() { return horizontalAccuracy; }
    }

    private final List<Consumer<Location>> locationListeners = new ArrayList<>();
    private final List<DoubleConsumer> headingListeners = new ArrayList<>();
    private ListenableFuture<Void> starting;
    private boolean started;

    protected abstract void onStart();

    protected abstract void onStop();

    public ListenableFuture<Void> startAsync() {
        if (started) return new ListenableFuture<>(null);
        ListenableFuture<Void> f = starting;
        if (f == null) {
            f = starting = new ListenableFuture<>();
            onStart();
        }
        return f;
    }

    public void stop() {
        if (!started) return;
        started = false;
        onStop();
    }

    public boolean isStarted() { return started; }

    protected void onStartCompleted(Throwable error) {
        ListenableFuture<Void> f = starting;
        starting = null;
        started = error == null;
        if (f == null) return;
        if (error == null) f.complete(null);
        else f.completeExceptionally(error);
    }

    protected void updateLocation(Location location) { new ArrayList<>(locationListeners).forEach(l -> l.accept(location)); }

    protected void updateHeading(double heading) { new ArrayList<>(headingListeners).forEach(l -> l.accept(heading)); }

    public void addLocationChangedListener(Consumer<Location> listener) { locationListeners.add(listener); }

    public void addHeadingChangedListener(DoubleConsumer listener) { headingListeners.add(listener); }
}
