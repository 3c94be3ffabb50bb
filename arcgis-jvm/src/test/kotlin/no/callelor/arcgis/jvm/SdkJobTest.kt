/*
 * Checks that starting the mapping SDK succeeds and what it logs. A temporary handler captures the
 * messages of the JavaFXArcGIS logger while the app.dir system property is set.
 */
package no.callelor.arcgis.jvm

import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SdkJobTest {
    @Test
    fun `starts the SDK unlicensed and without pool tuning`() {
        val messages = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { messages += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // The handler collects every record message so the assertions below can search them.
        val log = Logger.getLogger("JavaFXArcGIS").apply { addHandler(handler) }
        System.setProperty("app.dir", "/opt/callelor")
        try {
            assertTrue(ArcGISPanelProvider.initArcGISSdk2())
        } finally {
            // The property and the handler are removed in finally, so later tests in the same JVM
            // see neither of them.
            System.clearProperty("app.dir")
            log.removeHandler(handler)
        }
        assertTrue("Conveyor arcgis dir: /opt/callelor" in messages, "$messages")
        assertTrue("Set license" in messages, "$messages")
        // Pool tuning is expected to fail, and only a message starting with this prefix is
        // required.
        assertTrue(messages.any { it.startsWith("POOLI: Failed to configure") }, "$messages")
    }
}
