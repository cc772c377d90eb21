package io.aida.plato

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Consumer
import com.hosopy.actioncable.Subscription
import de.greenrobot.event.EventBus
import io.aida.plato.activities.navigation.DataSetChangedEvent
import io.aida.plato.activities.navigation.NotificationReadEvent
import io.aida.plato.activities.profile.EditProfileModalActivity
import io.aida.plato.activities.splash.ActivityLevelHolder
import io.aida.plato.activities.splash.LanguageSelectionModalActivity
import io.aida.plato.activities.splash.LevelHolder
import io.aida.plato.activities.splash.OrganisationReadyEvent
import io.aida.plato.activities.splash.UpgradeActivity
import io.aida.plato.base.events.LoginRequestEvent
import io.aida.plato.ui.profile.ProfileIncompleteEvent
import io.aida.plato.util.IntentBuilder
import java.net.URI

/**
 * The application. It keeps the app-wide state the screens share (the intent to open after the
 * start flow, the conversation on screen, whether the app is in the foreground), the one
 * ActionCable connection the live channels subscribe on, and it answers the app-wide events:
 * an unsupported version or a forced upgrade opens UpgradeActivity, a language that the
 * organisation dropped opens the language picker, an incomplete profile opens the profile editor,
 * a login request opens the organisation's sign-in screen, and a read notification refreshes the
 * tab bar.
 */
class Plato : Application() {

    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        application = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        EventBus.getDefault().register(this)
        // The named Firebase apps the live-session and drawing-game screens look up.
        for (name in listOf("nunify-fb", "drawing-app")) {
            if (FirebaseApp.getApps(this).none { it.name == name }) {
                FirebaseApp.initializeApp(this, FirebaseOptions.Builder().setApplicationId(packageName).build(), name)
            }
        }
    }

    private fun open(activityClass: Class<*>, level: Level, configure: (IntentBuilder) -> Unit = {}) {
        val intent = Intent(this, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val builder = IntentBuilder(intent)
        builder.setLevel(level)
        configure(builder)
        builder.build()
        startActivity(intent)
    }

    /** The organisation needs a newer app version. */
    fun onEvent(event: LevelHolder) {
        open(UpgradeActivity::class.java, event.level)
    }

    /** The stored organisation is below its minimum version at start. */
    fun onEvent(event: OrganisationReadyEvent) {
        open(UpgradeActivity::class.java, event.level)
    }

    /** The saved language is no longer offered: pick another. */
    fun onEvent(event: ActivityLevelHolder) {
        open(LanguageSelectionModalActivity::class.java, event.level)
    }

    fun onEvent(event: ProfileIncompleteEvent) {
        open(EditProfileModalActivity::class.java, event.level) { it.putBoolean("post_login", true) }
    }

    /** Opens the sign-in screen of the level's organisation (its app_config login_type). */
    fun onEvent(event: LoginRequestEvent) {
        val organisation = event.level.createDatabase(this).getCurrentOrganisation()
        val loginActivity = AppConfig.loginActivityFor(organisation, organisation.getAppConfig().getLoginType())
        open(loginActivity, event.level)
    }

    /** The unread state of the notifications changed: the tab bar redraws its badge. */
    fun onEvent(event: NotificationReadEvent) {
        EventBus.getDefault().post(DataSetChangedEvent())
    }

    companion object {

        private var application: Plato? = null

        private var consumer: Consumer? = null

        private var consumerUri: String? = null

        private var levelName: String? = null

        /** An intent to open instead of the home screen at the end of the start flow. */
        @JvmStatic
        var pendingIntent: Intent? = null

        /** Shared by the video players so they estimate bandwidth from all streams. */
        @JvmStatic
        val bandwidthMeter: DefaultBandwidthMeter by lazy { DefaultBandwidthMeter() }

        @JvmStatic
        fun bandwidthMeter(): DefaultBandwidthMeter = bandwidthMeter

        /** The application context, or null before the application is created. */
        @JvmStatic
        fun context(): Context? = application

        /** The id of the conversation on screen (its messages are not notified), or null. */
        @JvmStatic
        fun getLevelName(): String? = levelName

        @JvmStatic
        fun setLevelName(name: String?) {
            levelName = name
        }

        @JvmStatic
        fun isInForeground(): Boolean = (application?.startedActivities ?: 0) > 0

        /** The installed versionName, or "" when it can't be read. */
        @JvmStatic
        fun appVersion(context: Context): String = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }

        /** Starts an activity from outside any screen (in a new task). */
        fun startActivity(intent: Intent) {
            val app = application ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app.startActivity(intent)
        }

        /**
         * Subscribes to a channel on the app's ActionCable connection, which is opened on first
         * use with the signed-in user of the current level (uid and token as query parameters).
         */
        @JvmStatic
        @Synchronized
        fun subscribe(channel: Channel): Subscription? {
            val uri = cableUri()
            var cable = consumer
            if (cable == null || uri != consumerUri) {
                cable?.disconnect()
                cable = ActionCable.createConsumer(URI(uri), Consumer.Options())
                cable.connect()
                consumer = cable
                consumerUri = uri
            }
            return cable!!.getSubscriptions().create(channel)
        }

        @JvmStatic
        @Synchronized
        fun unsubscribe(subscription: Subscription?) {
            if (subscription != null) {
                consumer?.getSubscriptions()?.remove(subscription)
            }
        }

        private fun cableUri(): String {
            val context = application ?: return AppConfig.getCableUrl()
            val level = AppConfig.currentLevel()
            val userId = CurrentUser.getUserId(context, level) ?: return AppConfig.getCableUrl()
            // The saved value is Token token="U:<id>:<token>"; the token is after the last ':'.
            val token = (CurrentUser.getStoredToken(context, level) ?: "").split(":").last().split('"').first()
            return AppConfig.getCableUrl() + "?uid=" + userId + "&token=" + token
        }
    }
}
