/*
 * Renders one symbol of each geometry kind through createSwatchBytes and checks the result as an
 * image. Each result must begin with the expected eight header bytes, and ImageIO must be able to
 * read it at the requested pixel size.
 */
package no.callelor.arcgis.jvm

import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import no.callelor.common.model.map.EsriSymbol
import no.callelor.common.model.map.SymbolGeometryType
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SymbolSwatchJobTest {
    /**
     * The eight bytes each swatch is expected to begin with, compared against its first eight
     * bytes.
     */
    private val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)

    @Test
    fun `each symbol kind gives a PNG swatch of the asked size`() {
        // Runs an empty block on the FX thread before any swatch is rendered.
        FxTestSupport.onFx { }
        mapOf(
            SymbolGeometryType.Point to """{"type":"esriSMS","style":"esriSMSCircle","color":[255,0,0,255],"size":10}""",
            SymbolGeometryType.PolyLine to """{"type":"esriSLS","style":"esriSLSSolid","color":[0,0,255,255],"width":2}""",
            SymbolGeometryType.Polygon to """{"type":"esriSFS","style":"esriSFSSolid","color":[0,255,0,128]}""",
        ).forEach { (type, json) ->
            val bytes = runBlocking { createSwatchBytes(EsriSymbol(json, type), 24f, 96f) }!!
            assertArrayEquals(png, bytes.copyOf(8), "$type")
            val image = ImageIO.read(ByteArrayInputStream(bytes))
            assertEquals(24 to 24, image.width to image.height, "$type")
        }
    }
}
