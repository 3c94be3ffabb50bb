// Stand-in for the ArcGIS Runtime type Loadable: load status, load error and done-loading listeners.
package com.esri.arcgisruntime.loadable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

public abstract class Loadable {
    private final ReadOnlyObjectWrapper<LoadStatus> status = new ReadOnlyObjectWrapper<>(LoadStatus.NOT_LOADED);
    private final List<Runnable> doneListeners = new ArrayList<>();
    private Throwable loadError;

    public LoadStatus getLoadStatus() { return status.get(); }

    public ReadOnlyObjectProperty<LoadStatus> loadStatusProperty() { return status.getReadOnlyProperty(); }

    public Throwable getLoadError() { return loadError; }

    public void addDoneLoadingListener(Runnable listener) {
        if (getLoadStatus() == LoadStatus.LOADED || getLoadStatus() == LoadStatus.FAILED_TO_LOAD) listener.run();
        else doneListeners.add(listener);
    }

    public void loadAsync() {
        if (getLoadStatus() != LoadStatus.NOT_LOADED) return;
        status.set(LoadStatus.LOADING);
        try {
            // Runs onLoad and the done listeners on the calling thread before loadAsync returns,
            // whereas ArcGIS Runtime loads in the background and calls listeners later.
            onLoad();
            finish(null);
        } catch (RuntimeException e) {
            finish(e);
        }
    }

    public void cancelLoad() {
        if (getLoadStatus() == LoadStatus.NOT_LOADED || getLoadStatus() == LoadStatus.LOADING) finish(new CancellationException("Loading cancelled"));
    }

    protected void onLoad() {}

    private void finish(Throwable error) {
        loadError = error;
        status.set(error == null ? LoadStatus.LOADED : LoadStatus.FAILED_TO_LOAD);
        List<Runnable> listeners = new ArrayList<>(doneListeners);
        doneListeners.clear();
        listeners.forEach(Runnable::run);
    }
}
