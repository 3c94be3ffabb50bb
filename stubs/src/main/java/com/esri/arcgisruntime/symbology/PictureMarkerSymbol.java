// Stand-in for the ArcGIS Runtime class PictureMarkerSymbol: a marker drawn from an image.
package com.esri.arcgisruntime.symbology;

import java.util.List;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

public class PictureMarkerSymbol extends MarkerSymbol {
    private final Image image;

    public PictureMarkerSymbol(Image image) {
        super(Color.TRANSPARENT);
        this.image = image;
    }

    public Image getImage() { return image; }

    @Override Color paint(double x, double y, int w, int h, double k, List<double[]> rings) {
        var reader = image.getPixelReader();
        return reader == null ? null : reader.getColor((int) (x * image.getWidth() / w), (int) (y * image.getHeight() / h));
    }
}
