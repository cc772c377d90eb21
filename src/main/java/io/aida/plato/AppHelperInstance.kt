package io.aida.plato

import android.content.Context

/**
 * The start-flow settings of the CurrentUser store (language, terms, profile, push).
 *
 * getSavedLanguage and getDefaultLanguage are the sign-in gate of SplashRouter.routeLogin ("no
 * user but user id is in preferences"): they give the user id saved for the level and, failing
 * that, the one saved for the default level; null means nobody has signed in.
 */
object AppHelperInstance {

    @JvmStatic
    fun getSavedLanguage(context: Context, level: Level): String? = CurrentUser.getUserId(context, level)

    @JvmStatic
    /** The stored language code, else "en", the code a language without one has (models.Language). */
    fun getLanguage(context: Context, level: Level): String = CurrentUser.getSavedLanguage(context, level) ?: "en"

    @JvmStatic
    fun setLanguage(context: Context, level: Level, language: String?) = CurrentUser.setLanguage(context, level, language)

    @JvmStatic
    fun getDefaultLanguage(context: Context): String? = CurrentUser.getUserId(context, AppConfig.defaultLevel)

    @JvmStatic
    fun isTermsAccepted(context: Context, level: Level): Boolean = CurrentUser.isTermsAccepted(context, level)

    @JvmStatic
    fun setTermsAccepted(context: Context, level: Level, accepted: Boolean) = CurrentUser.setTermsAccepted(context, level, accepted)

    @JvmStatic
    fun isProfileSkipped(context: Context, level: Level): Boolean = CurrentUser.isProfileSkipped(context, level)

    @JvmStatic
    fun isPushRegistered(context: Context): Boolean = CurrentUser.isPushTokenRegistered(context)
}
