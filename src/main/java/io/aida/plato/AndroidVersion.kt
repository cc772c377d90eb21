package io.aida.plato

import android.os.Build

/** The Android version the app runs on. */
object AndroidVersion {

    /** The SDK level of the device (Build.VERSION.SDK_INT). */
    @JvmField
    val SDK_INT: Int = Build.VERSION.SDK_INT

    @JvmStatic
    fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    /** Lollipop (API 21) or newer: status bar colours and elevation are available. */
    @JvmStatic
    fun isSupported(): Boolean = getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP
}
