// Stand-in for the ArcGIS Runtime class ArcGISRuntimeEnvironment: records the install directory and refuses every licence key.
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {
    private static String installDirectory;

    private ArcGISRuntimeEnvironment() {}

    public static void setInstallDirectory(String directory) { installDirectory = directory; }

    public static boolean setLicense(String key) {
        System.getLogger("ArcGISRuntimeEnvironment").log(System.Logger.Level.WARNING,
                "Licence key refused: this stand-in is no licence server; running unlicensed");
        return false;
    }
}
