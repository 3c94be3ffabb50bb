/*
 * Encodes a JavaFX image to bytes via a Swing buffered image and ImageIO; a null image gives null.
 */
package no.callelor.arcgis.jvm

import java.io.ByteArrayOutputStream
import javafx.embed.swing.SwingFXUtils
import javax.imageio.ImageIO

/**
 * Utility for encoding JavaFX images to PNG bytes.
 */
object ImageEncoder {

    private fun encodeImage(image: javafx.scene.image.Image?, format: String): ByteArray? {
        if (image == null) return null
        return SwingFXUtils.fromFXImage(image, null).let { bufferedImage ->
            ByteArrayOutputStream().use { output ->
                ImageIO.write(bufferedImage, format, output)
                output.toByteArray()
            }
        }
    }

    fun toPngBytes(image: javafx.scene.image.Image?, format: String = "PNG"): ByteArray? =
        encodeImage(image, format)
}
