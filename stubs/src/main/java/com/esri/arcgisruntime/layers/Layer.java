// Stand-in for the ArcGIS Runtime class Layer: id, name, opacity, visibility and scale range; loads at once (no server).
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.loadable.Loadable;
import java.util.UUID;

public abstract class Layer extends Loadable {
    private String id = UUID.randomUUID().toString();
    private String name = "";
    private float opacity = 1f;
    private boolean visible = true;
    private double minScale, maxScale;

    /**
     * Loads here at construction; a Runtime layer stays NOT_LOADED until loaded.
     */
    Layer() { loadAsync(); }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public float getOpacity() { return opacity; }

    public void setOpacity(float opacity) { this.opacity = opacity; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public double getMinScale() { return minScale; }

    public void setMinScale(double minScale) { this.minScale = minScale; }

    public double getMaxScale() { return maxScale; }

    public void setMaxScale(double maxScale) { this.maxScale = maxScale; }

    public boolean isVisibleAtScale(double scale) {
        return (minScale <= 0 || scale <= minScale) && (maxScale <= 0 || scale >= maxScale);
    }
}
