/*
 * Keeps one shared map panel and sets up the ArcGIS runtime environment. The first call to
 * provideJFXPanelMap2 creates the panel and passes it the map composition as a callback that
 * receives the panel. Later calls reuse that panel and compose the map again with the new
 * arguments. initArcGISSdk2 sets the install directory and license, then sets HTTP connection pool
 * limits through reflection. Both methods are synchronized on this object, so they never run at
 * the same time. buildLayerMap turns operational layers into runtime layers on the default
 * dispatcher.
 */
package no.callelor.arcgis.jvm

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment
import com.esri.arcgisruntime.layers.Layer
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import no.callelor.common.Logger
import no.callelor.common.model.map.ArcGISEvents
import no.callelor.common.model.map.MapConfig
import no.callelor.common.model.map.MapEvent
import no.callelor.common.model.map.OperationalLayer

object ArcGISPanelProvider {

    /**
     * Created on the first provide call and never cleared here, so every later caller receives the
     * same panel instance.
     */
    private var sharedPanel: ArcGISMapPanel? = null

    @Synchronized
    fun provideJFXPanelMap2(
        scope: CoroutineScope,
        config: MapConfig,
        events: Flow<out ArcGISEvents>,
        onMapEvent: (MapEvent) -> Unit,
        flag: Boolean,
        data: Any?,
        onLoaded: (Boolean) -> Unit,
    ): JComponent {
        Logger.info("JavaFXArcGIS", "SYNCHRONIZED Start: provideJFXPanelMap()")
        val panel = sharedPanel
        // On the first call, composition happens inside the callback given to the new panel rather
        // than being called directly here.
        if (panel == null) {
            Logger.info("JavaFXArcGIS", "New JX ArcGIS panel")
            val created = ArcGISMapPanel {
                it.composeMap(scope, config, events, onMapEvent, data, onLoaded)
            }
            sharedPanel = created
            return created
        }
        Logger.info("JavaFXArcGIS", "Reusing JX ArcGIS panel")
        panel.composeMap(scope, config, events, onMapEvent, data, onLoaded)
        Logger.info("JavaFXArcGIS", "SYNCHRONIZED End: provideJFXPanelMap()")
        return panel
    }

    @Synchronized
    fun initArcGISSdk2(): Boolean {
        Logger.info("JavaFXArcGIS", "SYNCHRONIZED Start: initArcGISSdk()")
        val result = try {
            // The install directory is set only when the app.dir system property exists; otherwise
            // this step is skipped entirely.
            System.getProperty("app.dir")?.let { appDir ->
                val arcGISDir = "$appDir/arcgis/"
                Logger.info("JavaFXArcGIS", "Conveyor arcgis dir: $appDir")
                ArcGISRuntimeEnvironment.setInstallDirectory(arcGISDir)
            }
            val license =
                "YOUR_ARCGIS_RUNTIME_LICENSE"
            ArcGISRuntimeEnvironment.setLicense(license)
            Logger.info("JavaFXArcGIS", "Set license")
            // Failures while tuning the pool are logged and swallowed, so the method still returns
            // true when only this reflective step fails.
            try {
                val httpHandlerClass =
                    Class.forName("com.esri.arcgisruntime.internal.io.handler.HttpHandler")
                val buildClientMethod = httpHandlerClass.getDeclaredMethod("buildClient")
                buildClientMethod.isAccessible = true
                // buildClient is invoked statically first so that the static connection manager
                // exists before its field is read below.
                buildClientMethod.invoke(null)
                val sConnectionManagerField =
                    httpHandlerClass.getDeclaredField("sConnectionManager")
                sConnectionManagerField.isAccessible = true
                val sConnectionManager = sConnectionManagerField.get(null)
                if (sConnectionManager != null) {
                    val setDefaultMaxPerRouteMethod =
                        sConnectionManager.javaClass.getMethod(
                            "setDefaultMaxPerRoute",
                            Int::class.javaPrimitiveType
                        )
                    val setMaxTotalMethod = sConnectionManager.javaClass.getMethod(
                        "setMaxTotal",
                        Int::class.javaPrimitiveType
                    )
                    // With these limits, one host can hold up to 100 pooled connections and all
                    // hosts together up to 200.
                    val maxPerRoute = 100
                    val maxTotal = 200
                    setDefaultMaxPerRouteMethod.invoke(sConnectionManager, maxPerRoute)
                    setMaxTotalMethod.invoke(sConnectionManager, maxTotal)
                    Logger.info(
                        "JavaFXArcGIS",
                        "POOLI: HTTP connection pool configured: maxPerRoute=$maxPerRoute, maxTotal=$maxTotal"
                    )
                } else {
                    Logger.error("JavaFXArcGIS", "sConnectionManager is null after buildClient()")
                }
            } catch (e: Exception) {
                Logger.info(
                    "JavaFXArcGIS",
                    "POOLI: Failed to configure HTTP connection pool: ${e.message}",
                    e
                )
            }
            true
        } catch (e: ExceptionInInitializerError) {
            Logger.info("JavaFXArcGIS", "Failed to initialize arcgis jvm", e)
            false
        }
        Logger.info("JavaFXArcGIS", "SYNCHRONIZED End: initArcGISSdk()")
        return result
    }

    /**
     * Map keys come from each layer's key, so if two layers share a key, associate keeps the last
     * one. Layer creation runs on Dispatchers.Default, off the caller's thread.
     */
    suspend fun buildLayerMap(layers: List<OperationalLayer>): Map<String, Layer> =
        withContext(Dispatchers.Default) {
            layers.associate { it.key to LayerFactory.createLayer(it) }
        }
}
