// Stand-in for the ArcGIS Runtime class Symbol: reads Esri symbol JSON and paints swatch images.
package com.esri.arcgisruntime.symbology;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Multipart;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.PointCollection;
import java.util.ArrayList;
import java.util.List;
import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Symbol {
    final Color color;

    Symbol(Color color) { this.color = color; }

    public static Symbol fromJson(String json) { return read(new JSONObject(json)); }

    static Symbol read(JSONObject o) {
        String type = o.getString("type");
        JSONArray c = o.optJSONArray("color");
        Color color = c == null ? Color.TRANSPARENT : Color.rgb(c.getInt(0), c.getInt(1), c.getInt(2), c.optInt(3, 255) / 255.0);
        String style = o.optString("style", "").replaceFirst("^esri...", "").replaceAll("(?<=.)(?=[A-Z])", "_").toUpperCase();
        JSONObject outline = o.optJSONObject("outline");
        LineSymbol line = outline == null ? null : (LineSymbol) read(outline.put("type", "esriSLS"));
        // Only line, fill and simple marker JSON is read, and other types such as picture markers
        // or text throw here, though ArcGIS reads them.
        return switch (type) {
            case "esriSLS" -> new SimpleLineSymbol(style.isEmpty() ? SimpleLineSymbol.Style.SOLID : SimpleLineSymbol.Style.valueOf(style), color, (float) o.optDouble("width", 1));
            case "esriSFS" -> new SimpleFillSymbol(style.isEmpty() ? SimpleFillSymbol.Style.SOLID : SimpleFillSymbol.Style.valueOf(style), color, line);
            case "esriSMS" -> {
                SimpleMarkerSymbol m = new SimpleMarkerSymbol(style.isEmpty() ? SimpleMarkerSymbol.Style.CIRCLE : SimpleMarkerSymbol.Style.valueOf(style), color, (float) o.optDouble("size", 8));
                m.setOutline((SimpleLineSymbol) line);
                yield m;
            }
            default -> throw new IllegalArgumentException("Unsupported symbol type " + type);
        };
    }

    public ListenableFuture<Image> createSwatchAsync(int width, int height, float dpi, Color background) {
        return createSwatchAsync(width, height, dpi, background, null);
    }

    /**
     * The swatch is painted on the calling thread and the returned future is already complete,
     * whereas ArcGIS creates swatches asynchronously.
     */
    public ListenableFuture<Image> createSwatchAsync(int width, int height, float dpi, Color background, Geometry geometry) {
        double k = dpi / 72.0;
        Geometry g = geometry != null || this instanceof MarkerSymbol ? geometry : this instanceof FillSymbol
                ? new Polygon(new PointCollection(List.of(new Point(0, 0), new Point(0, 1), new Point(1, 1), new Point(1, 0))))
                : new Polyline(new PointCollection(List.of(new Point(0, 0), new Point(1, 1))));
        List<double[]> rings = new ArrayList<>();
        if (g instanceof Multipart mp) {
            var e = g.getExtent();
            double m = Math.max(margin() * k, 1), s = Math.min((width - 2 * m) / Math.max(e.getWidth(), 1e-9), (height - 2 * m) / Math.max(e.getHeight(), 1e-9));
            double ox = (width - e.getWidth() * s) / 2, oy = (height - e.getHeight() * s) / 2;
            for (var part : mp.getParts()) {
                double[] r = new double[part.getPointCount() * 2];
                int i = 0;
                for (Point p : part.getPoints()) {
                    r[i++] = ox + (p.getX() - e.getXMin()) * s;
                    r[i++] = height - oy - (p.getY() - e.getYMin()) * s;
                }
                rings.add(r);
            }
        }
        WritableImage image = new WritableImage(width, height);
        PixelWriter w = image.getPixelWriter();
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
            Color c = paint(x + 0.5, y + 0.5, width, height, k, rings);
            w.setColor(x, y, c == null ? background : c);
        }
        return new ListenableFuture<>(image);
    }

    double margin() { return 0; }

    boolean covers(double x, double y) { return true; }

    abstract Color paint(double x, double y, int width, int height, double k, List<double[]> rings);

    static double distance(double x, double y, List<double[]> rings, boolean closed) {
        double best = Double.POSITIVE_INFINITY;
        for (double[] r : rings) for (int i = 0; i + 1 < r.length; i += 2) {
            int j = i + 2 < r.length ? i + 2 : closed ? 0 : i;
            double ax = r[i], ay = r[i + 1], dx = r[j] - ax, dy = r[j + 1] - ay, l2 = dx * dx + dy * dy;
            double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / l2));
            best = Math.min(best, Math.hypot(x - ax - t * dx, y - ay - t * dy));
        }
        return best;
    }
}
