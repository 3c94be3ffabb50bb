// Stand-in for the ArcGIS Runtime class LocationDisplay: follows a location data source and recentres its map view.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.location.LocationDataSource.Location;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.Symbol;
import java.util.ArrayList;
import java.util.List;
import javafx.application.Platform;
import javafx.scene.image.Image;

public class LocationDisplay {
    public enum AutoPanMode { OFF, RECENTER, NAVIGATION, COMPASS_NAVIGATION }

    public static class AutoPanModeChangedEvent {
        private final AutoPanMode autoPanMode;

        AutoPanModeChangedEvent(AutoPanMode mode) { autoPanMode = mode; }

        public AutoPanMode getAutoPanMode() { return autoPanMode; }
    }

    public interface AutoPanModeChangedListener {
        void autoPanModeChanged(AutoPanModeChangedEvent event);
    }

    private final MapView view;
    private final List<AutoPanModeChangedListener> listeners = new ArrayList<>();
    private LocationDataSource source;
    private AutoPanMode autoPanMode = AutoPanMode.OFF;
    private double initialZoomScale = 10000;
    private volatile double heading = Double.NaN;
    /**
     * All four symbols start as the same placeholder picture and nothing draws them; the accuracy
     * and ping flags above are only stored, whereas the ArcGIS display draws the location symbol,
     * an accuracy circle and a ping.
     */
    private boolean showAccuracy = true, showPingAnimation = true, zoomed;
    private Symbol defaultSymbol = placeholder(), acquiringSymbol = placeholder(), courseSymbol = placeholder(), headingSymbol = placeholder();
    private volatile Location location;

    LocationDisplay(MapView view) { this.view = view; }

    private static Symbol placeholder() {
        return new PictureMarkerSymbol(new Image(LocationDisplay.class.getResource("location.png").toExternalForm()));
    }

    public LocationDataSource getLocationDataSource() { return source; }

    public void setLocationDataSource(LocationDataSource s) {
        if (s == source) return;
        if (source != null) source.stop();
        source = s;
        s.addLocationChangedListener(l -> onFxThread(() -> {
            if (s != source) return;
            location = l;
            if (autoPanMode != AutoPanMode.OFF) recenter();
        }));
        s.addHeadingChangedListener(h -> { if (s == source) heading = h; });
    }

    public ListenableFuture<Void> startAsync() {
        if (source != null) return source.startAsync();
        ListenableFuture<Void> f = new ListenableFuture<>();
        f.completeExceptionally(new IllegalStateException("No location data source"));
        return f;
    }

    public void stop() { if (source != null) source.stop(); }

    public boolean isStarted() { return source != null && source.isStarted(); }

    public AutoPanMode getAutoPanMode() { return autoPanMode; }

    public void setAutoPanMode(AutoPanMode mode) {
        if (mode == autoPanMode) return;
        if (autoPanMode == AutoPanMode.OFF) zoomed = false;
        autoPanMode = mode;
        new ArrayList<>(listeners).forEach(l -> l.autoPanModeChanged(new AutoPanModeChangedEvent(mode)));
        // Every mode other than OFF only recenters the view here, and neither heading nor course
        // ever rotates the map, unlike NAVIGATION and COMPASS_NAVIGATION in ArcGIS.
        if (mode != AutoPanMode.OFF) recenter();
    }

    public void addAutoPanModeChangedListener(AutoPanModeChangedListener l) { listeners.add(l); }

    public double getInitialZoomScale() { return initialZoomScale; }

    public void setInitialZoomScale(double scale) { initialZoomScale = scale; }

    public boolean isShowAccuracy() { return showAccuracy; }

    public void setShowAccuracy(boolean show) { showAccuracy = show; }

    public boolean isShowPingAnimation() { return showPingAnimation; }

    public void setShowPingAnimation(boolean show) { showPingAnimation = show; }

    public Symbol getDefaultSymbol() { return defaultSymbol; }

    public void setDefaultSymbol(Symbol s) { defaultSymbol = s; }

    public Symbol getAcquiringSymbol() { return acquiringSymbol; }

    public void setAcquiringSymbol(Symbol s) { acquiringSymbol = s; }

    public Symbol getCourseSymbol() { return courseSymbol; }

    public void setCourseSymbol(Symbol s) { courseSymbol = s; }

    public Symbol getHeadingSymbol() { return headingSymbol; }

    public void setHeadingSymbol(Symbol s) { headingSymbol = s; }

    public Location getLocation() { return location; }

    public double getHeading() { return heading; }

    private static void onFxThread(Runnable r) {
        if (Platform.isFxApplicationThread()) r.run();
        else Platform.runLater(r);
    }

    private void recenter() {
        if (location == null) return;
        double scale = zoomed && !Double.isNaN(view.getMapScale()) ? view.getMapScale() : initialZoomScale;
        zoomed = true;
        view.setViewpointCenterAsync(location.getPosition(), scale);
    }
}
