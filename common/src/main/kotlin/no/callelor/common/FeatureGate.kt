package no.callelor.common

object FeatureGate {
    /** Native trackpad/touch gestures: on unless the system property `callelor.nativeGestures` is `false`. */
    fun isNativeAllowed(): Boolean = !System.getProperty("callelor.nativeGestures").equals("false", ignoreCase = true)

    fun isWindowsHost(): Boolean = System.getProperty("os.name").orEmpty().contains("windows", ignoreCase = true)
}
