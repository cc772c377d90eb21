package io.aida.plato

/** Facts about the device the app runs on. */
object DeviceInfo {

    @JvmStatic
    fun sdkVersion(): Int = AndroidVersion.getSdkVersion()
}
