package io.aida.plato

import android.content.Context
import android.os.Build
import io.aida.plato.activities.login.active_directory.OpenLoginActivity
import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity
import io.aida.plato.activities.login.email_password.EmailPasswordStartActivity
import io.aida.plato.activities.nunify.login.NunifyEmailOtpLoginActivity
import io.aida.plato.activities.nunify.navigation.NunifyNavigationActivity
import io.aida.plato.app.R
import io.aida.plato.models.PlatoApp
import java.util.Locale

/**
 * The app-wide configuration: the organisation the app is built for (defaultLevel), the server
 * it talks to, the page size of lists, the home and login screens, and the built-in texts.
 *
 * The server URLs are settings, so every run can point them at its own server: the system
 * properties "plato.base_url" and "plato.cable_url" win over the string resources api_base_url and
 * cable_url. "plato.event_home" switches on the event-home (Nunify) screens and
 * "plato.agora_app_id" gives the Agora app id.
 */
object AppConfig {

    /** Actions the user does that are reported with CurrentUser.notifyAction. */
    enum class UserAction(val key: String) {
        COMMENT("comment")
    }

    private const val DEFAULT_PLATFORM_ID = "1"
    private const val DEFAULT_DOMAIN_ID = "1"
    private const val DEFAULT_ORGANISATION_ID = "df728d55-2241-41bf-b833-d558c7fa43ad"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:3000/api"
    private const val DEFAULT_CABLE_URL = "ws://127.0.0.1:3000/cable"

    @JvmField
    val COMMENT: UserAction = UserAction.COMMENT

    /** The organisation this app is built for. */
    @JvmField
    val defaultLevel: Level = Level(DEFAULT_PLATFORM_ID, DEFAULT_DOMAIN_ID, DEFAULT_ORGANISATION_ID)

    /** Number of items a list page asks the server for. */
    @JvmField
    val pageSize: Int = 20

    @JvmStatic
    fun getDefaultLevel(): Level = defaultLevel

    /** The level last stored with CurrentUser.setLevel, or the default level. */
    @JvmStatic
    fun currentLevel(): Level {
        val context = Plato.context() ?: return defaultLevel
        return CurrentUser.getStoredLevel(context) ?: defaultLevel
    }

    @JvmStatic
    fun getPageSize(): Int = pageSize

    private fun setting(property: String, resource: Int, fallback: String): String {
        val value = System.getProperty(property)
        if (!value.isNullOrEmpty()) return value
        val context = Plato.context() ?: return fallback
        return try {
            context.getString(resource)
        } catch (e: Exception) {
            fallback
        }
    }

    /** The API root, e.g. http://127.0.0.1:3000/api (no trailing slash). */
    @JvmStatic
    val baseUrl: String
        get() = setting("plato.base_url", R.string.api_base_url, DEFAULT_BASE_URL).trimEnd('/')

    /** The ActionCable WebSocket URL. */
    @JvmStatic
    fun getCableUrl(): String = setting("plato.cable_url", R.string.cable_url, DEFAULT_CABLE_URL)

    /** The Agora app id used by live streams. */
    @JvmStatic
    fun getApiKey(): String = System.getProperty("plato.agora_app_id", "")

    /** Whether the event-home (Nunify) screens replace the classic ones. */
    @JvmStatic
    fun isEventHomeEnabled(): Boolean = java.lang.Boolean.getBoolean("plato.event_home")

    @get:JvmName("eventHomeEnabledValue")
    val isEventHomeEnabled: Boolean
        get() = isEventHomeEnabled()

    @get:JvmName("eventHomeEnabledProperty")
    val eventHomeEnabled: Boolean
        get() = isEventHomeEnabled()

    @JvmStatic
    fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    /** The locale of the language saved for the level, else the device locale. */
    @JvmStatic
    fun resolveLocale(context: Context, level: Level): Locale {
        val language = CurrentUser.getSavedLanguage(context, level)
        return if (language.isNullOrEmpty()) Locale.getDefault() else Locale(language)
    }

    /** The screen an organisation opens with after the start flow. */
    @JvmStatic
    fun homeActivityFor(context: Context, level: Level): Class<*> = NunifyNavigationActivity::class.java

    /**
     * The sign-in screen for the organisation's login_type: "EmailPasswordLogin" (email and
     * password), "OpenLogin"/"ActiveDirectoryLogin"/"OAuthLogin" (OpenID Connect), and the
     * email-code screen for "EmailOtpLogin", the default "EmailPinLogin" and any other type.
     */
    @JvmStatic
    fun loginActivityFor(organisation: PlatoApp?, loginType: String?): Class<*> {
        val activity: Class<*> = when (loginType) {
            "EmailPasswordLogin" -> EmailPasswordStartActivity::class.java
            "OpenLogin", "ActiveDirectoryLogin", "AzureAdLogin", "OAuthLogin" -> OpenLoginActivity::class.java
            else -> if (isEventHomeEnabled()) NunifyEmailOtpLoginActivity::class.java else EmailOtpLoginActivity::class.java
        }
        return activity
    }

    // Defaults of the organisation's app_config links and support contacts.

    @JvmStatic
    fun getPrivacyUrl(): String = ""

    @JvmStatic
    fun getTermsUrl(): String = ""

    /** Default support e-mail. */
    @JvmStatic
    fun getHelpText(): String = ""

    /** Default support phone. */
    @JvmStatic
    fun getFeedbackText(): String = ""

    /** Default support link. */
    @JvmStatic
    fun getFooterText(): String = ""
}
