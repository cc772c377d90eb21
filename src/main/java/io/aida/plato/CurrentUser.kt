package io.aida.plato

import android.content.Context
import android.content.SharedPreferences
import io.aida.plato.repository2.UserApi
import io.aida.plato.models.User
import io.aida.plato.util.json.JsonParser
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * The signed-in session, kept in SharedPreferences: one store per level (user id, auth token,
 * language, terms, sync times, rating prompt, ticket markers …) and one app-wide store (device
 * id, push registration, the current level, the author id).
 */
object CurrentUser {

    private const val APP_STORE = "plato"
    private const val LEVEL_STORE_PREFIX = "plato_level_"
    private const val KEY_LEVELS = "levels"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_PUSH_REGISTERED = "push_token_registered"
    private const val KEY_CURRENT_LEVEL = "current_level"
    private const val KEY_AUTHOR_ID = "author_id"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_TOKEN = "auth_token"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_LANGUAGE = "language"
    private const val KEY_TERMS_ACCEPTED = "terms_accepted"
    private const val KEY_PROFILE_SKIPPED = "profile_skipped"
    private const val KEY_LAST_SYNC = "last_sync"
    private const val KEY_LAST_ANALYTICS_SYNC = "last_analytics_sync"
    private const val KEY_NEVER_ASK_RATING = "rating_never_ask"
    private const val KEY_RATING_COMPLETED = "rating_completed"
    private const val KEY_LAST_RATING_PROMPT = "rating_last_prompt"
    private const val KEY_RATING_PROMPT_COUNT = "rating_prompt_count"
    private const val KEY_TICKET_LOG_MARKER = "ticket_log_marker"
    private const val KEY_LAST_TICKET_PREFIX = "last_ticket_"
    private const val KEY_ACTION_PREFIX = "action_count_"
    private const val KEY_SELECTED_LOCATION = "selected_location_id"
    private const val KEY_PRINTER_CONNECTED = "printer_connected"

    private fun appStore(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(APP_STORE, Context.MODE_PRIVATE)

    /** The store of one level; its name is remembered so clearAllUsers can reach it. */
    private fun store(context: Context, level: Level): SharedPreferences {
        val name = LEVEL_STORE_PREFIX + level.key()
        val app = appStore(context)
        val levels = app.getStringSet(KEY_LEVELS, emptySet())!!
        if (!levels.contains(name)) {
            app.edit().putStringSet(KEY_LEVELS, HashSet(levels).apply { add(name) }).apply()
        }
        return context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    private fun putString(context: Context, level: Level, key: String, value: String?) {
        val editor = store(context, level).edit()
        if (value == null) editor.remove(key) else editor.putString(key, value)
        editor.apply()
    }

    // ---- user id ----

    @JvmStatic
    fun getUserId(context: Context, level: Level): String? = store(context, level).getString(KEY_USER_ID, null)

    /** The user id of the default level. */
    @JvmStatic
    fun getUserId(context: Context): String? = getUserId(context, AppConfig.defaultLevel)

    @JvmStatic
    fun setUserId(context: Context, level: Level, userId: String?) = putString(context, level, KEY_USER_ID, userId)

    // ---- session ----

    /** The saved Authorization value (Token token="U:<id>:<token>"), or null when signed out. */
    @JvmStatic
    fun getStoredToken(context: Context, level: Level): String? = store(context, level).getString(KEY_TOKEN, null)

    @JvmStatic
    fun saveAuthToken(context: Context, level: Level, token: String?) = putString(context, level, KEY_TOKEN, token)

    @JvmStatic
    fun saveRefreshToken(context: Context, level: Level, token: String?) = putString(context, level, KEY_REFRESH_TOKEN, token)

    /** Signed in = a user id and a token are stored for the level. */
    @JvmStatic
    fun isLoggedIn(context: Context, level: Level): Boolean =
        getUserId(context, level) != null && getStoredToken(context, level) != null

    /** Signing out (false) drops the level's token; signing in keeps what login stored. */
    @JvmStatic
    fun setLoggedIn(context: Context, level: Level, loggedIn: Boolean) {
        if (!loggedIn) saveAuthToken(context, level, null)
    }

    /** The stored user of the level, or null when signed out. */
    @JvmStatic
    fun loadUser(context: Context, level: Level): User? = UserApi(context, level).getStoredUser()

    /** Forgets every level's session and settings. */
    @JvmStatic
    fun clearAllUsers(context: Context) {
        val app = appStore(context)
        for (name in app.getStringSet(KEY_LEVELS, emptySet())!!) {
            context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }

    // ---- the current level ----

    @JvmStatic
    fun setLevel(context: Context, level: Level) {
        appStore(context).edit().putString(KEY_CURRENT_LEVEL, level.toJson()).apply()
    }

    @JvmStatic
    fun getStoredLevel(context: Context): Level? {
        val json = appStore(context).getString(KEY_CURRENT_LEVEL, null) ?: return null
        return Level.fromJson(JsonParser.parseObject(json))
    }

    // ---- device ----

    /** A random id made on first use and kept for the life of the installation. */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val app = appStore(context)
        var id = app.getString(KEY_DEVICE_ID, null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            app.edit().putString(KEY_DEVICE_ID, id).apply()
        }
        return id
    }

    @JvmStatic
    fun isPushTokenRegistered(context: Context): Boolean = appStore(context).getBoolean(KEY_PUSH_REGISTERED, false)

    @JvmStatic
    fun getAuthorId(context: Context): String? = appStore(context).getString(KEY_AUTHOR_ID, null)

    @JvmStatic
    fun setAuthorId(context: Context, authorId: String?) {
        appStore(context).edit().putString(KEY_AUTHOR_ID, authorId).apply()
    }

    // ---- language ----

    @JvmStatic
    fun getSavedLanguage(context: Context, level: Level): String? = store(context, level).getString(KEY_LANGUAGE, null)

    @JvmStatic
    fun setLanguage(context: Context, level: Level, language: String?) = putString(context, level, KEY_LANGUAGE, language)

    /** The device language code, e.g. "en". */
    @JvmStatic
    fun getDefaultLanguage(context: Context): String = Locale.getDefault().language

    /** The Accept-Language value: the saved language, else the device language. */
    @JvmStatic
    fun getLanguageHeader(context: Context, level: Level): String =
        getSavedLanguage(context, level) ?: getDefaultLanguage(context)

    // ---- start flow ----

    @JvmStatic
    fun isTermsAccepted(context: Context, level: Level): Boolean = store(context, level).getBoolean(KEY_TERMS_ACCEPTED, false)

    @JvmStatic
    fun setTermsAccepted(context: Context, level: Level, accepted: Boolean) {
        store(context, level).edit().putBoolean(KEY_TERMS_ACCEPTED, accepted).apply()
    }

    @JvmStatic
    fun isProfileSkipped(context: Context, level: Level): Boolean = store(context, level).getBoolean(KEY_PROFILE_SKIPPED, false)

    // ---- sync times (epoch millis, 0 = never) ----

    @JvmStatic
    fun getLastSync(context: Context, level: Level): Long = store(context, level).getLong(KEY_LAST_SYNC, 0)

    @JvmStatic
    fun setLastSync(context: Context, level: Level, time: Long) {
        store(context, level).edit().putLong(KEY_LAST_SYNC, time).apply()
    }

    @JvmStatic
    fun getLastAnalyticsSync(context: Context, level: Level): Long = store(context, level).getLong(KEY_LAST_ANALYTICS_SYNC, 0)

    @JvmStatic
    fun setLastAnalyticsSync(context: Context, level: Level, time: Long) {
        store(context, level).edit().putLong(KEY_LAST_ANALYTICS_SYNC, time).apply()
    }

    // ---- rating prompt ----

    @JvmStatic
    fun hasRatedApp(context: Context, level: Level): Boolean = store(context, level).getBoolean(KEY_RATING_COMPLETED, false)

    @JvmStatic
    fun setRatingCompleted(context: Context, level: Level, completed: Boolean) {
        store(context, level).edit().putBoolean(KEY_RATING_COMPLETED, completed).apply()
    }

    @JvmStatic
    fun hasDeclinedRating(context: Context, level: Level): Boolean = store(context, level).getBoolean(KEY_NEVER_ASK_RATING, false)

    @JvmStatic
    fun setNeverAskRating(context: Context, level: Level, neverAsk: Boolean) {
        store(context, level).edit().putBoolean(KEY_NEVER_ASK_RATING, neverAsk).apply()
    }

    /** When the prompt was last put off (epoch millis, 0 = never). */
    @JvmStatic
    fun getLastRatingPrompt(context: Context, level: Level): Long = store(context, level).getLong(KEY_LAST_RATING_PROMPT, 0)

    @JvmStatic
    fun getRatingPromptCount(context: Context, level: Level): Int = store(context, level).getInt(KEY_RATING_PROMPT_COUNT, 0)

    /** Puts the prompt off: remembers the time and counts one more prompt. */
    @JvmStatic
    fun setRemindRatingAt(context: Context, level: Level, time: Long) {
        val store = store(context, level)
        store.edit().putLong(KEY_LAST_RATING_PROMPT, time)
            .putInt(KEY_RATING_PROMPT_COUNT, store.getInt(KEY_RATING_PROMPT_COUNT, 0) + 1).apply()
    }

    @JvmStatic
    fun setRemindRatingAt(context: Context, level: Level, time: Date) = setRemindRatingAt(context, level, time.time)

    // ---- user actions ----

    /** Counts one more action of the kind (see AppConfig.UserAction). */
    @JvmStatic
    fun notifyAction(context: Context, key: String) {
        val app = appStore(context)
        app.edit().putInt(KEY_ACTION_PREFIX + key, app.getInt(KEY_ACTION_PREFIX + key, 0) + 1).apply()
    }

    // ---- ticket master ----

    /** Remembers the time of the newest ticket fetched for an organisation key (Level.levelKey). */
    @JvmStatic
    fun saveLastTicket(context: Context, levelKey: String, time: String?) {
        appStore(context).edit().putString(KEY_LAST_TICKET_PREFIX + levelKey, time).apply()
    }

    /** The "after" value of the next ticket fetch: the last saved ticket time, or "". */
    @JvmStatic
    fun getTicketsQuery(context: Context, level: Level): String =
        appStore(context).getString(KEY_LAST_TICKET_PREFIX + level.key(), null) ?: ""

    @JvmStatic
    fun saveTicketLogMarker(context: Context, level: Level, marker: String?) =
        putString(context, level, KEY_TICKET_LOG_MARKER, marker)

    /** The "after" value of the next ticket-log fetch: the saved marker, or "". */
    @JvmStatic
    fun getTicketLogsQuery(context: Context, level: Level): String =
        store(context, level).getString(KEY_TICKET_LOG_MARKER, null) ?: ""

    @JvmStatic
    fun getSelectedLocationId(context: Context, level: Level): String? =
        store(context, level).getString(KEY_SELECTED_LOCATION, null)

    @JvmStatic
    fun setSelectedLocationId(context: Context, level: Level, locationId: String?) =
        putString(context, level, KEY_SELECTED_LOCATION, locationId)

    @JvmStatic
    fun isPrinterConnected(context: Context, level: Level): Boolean =
        store(context, level).getBoolean(KEY_PRINTER_CONNECTED, false)
}
