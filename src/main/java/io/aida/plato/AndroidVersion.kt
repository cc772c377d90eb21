package io.aida.plato

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The Android version the app runs on, plus the two AppConfig shortcuts some screens reach
 * through it (AppConfig.AndroidVersion.defaultLevel() / getLocale()).
 */
object AndroidVersion {

    /** The SDK level of the device (Build.VERSION.SDK_INT). */
    @JvmField
    val SDK_INT: Int = Build.VERSION.SDK_INT

    @JvmStatic
    fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    @JvmStatic
    fun sdkInt(): Int = getSdkVersion()

    @JvmStatic
    fun sdkLevel(): Int = getSdkVersion()

    /** Lollipop (API 21) or newer: status bar colours and elevation are available. */
    @JvmStatic
    fun isSupported(): Boolean = getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP

    @JvmStatic
    fun defaultLevel(): Level = AppConfig.defaultLevel

    @JvmStatic
    fun getLocale(context: Context, level: Level): Locale = AppConfig.resolveLocale(context, level)
}
