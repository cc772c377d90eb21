package io.aida.plato

import android.content.Context

/** Shortcuts into the CurrentUser store that some repositories and screens use. */
object AppHelper {

    /** The current user id of the level (see CurrentUser). */
    @JvmStatic
    fun getDataStore(context: Context, level: Level): String? = CurrentUser.getUserId(context, level)

    @JvmStatic
    fun getUserId(context: Context, level: Level): String? = CurrentUser.getUserId(context, level)

    @JvmStatic
    fun getUserId(context: Context): String? = CurrentUser.getUserId(context)

    @JvmStatic
    fun getDeviceId(context: Context): String = CurrentUser.getDeviceId(context)

    /** The language code of the level (saved, else the device language), e.g. "de". */
    @JvmStatic
    fun resolveLocale(context: Context, level: Level): String = CurrentUser.getLanguageHeader(context, level)
}
