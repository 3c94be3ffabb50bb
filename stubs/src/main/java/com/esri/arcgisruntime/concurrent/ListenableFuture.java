// Stand-in for the ArcGIS Runtime class ListenableFuture: a future whose done listeners run once it completes.
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.CompletableFuture;

public class ListenableFuture<V> extends CompletableFuture<V> {
    public ListenableFuture() {}

    public ListenableFuture(V value) { complete(value); }

    public void addDoneListener(Runnable listener) { whenComplete((v, e) -> listener.run()); }
}
