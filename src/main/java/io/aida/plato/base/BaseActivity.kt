/*
 * Base screen that rebuilds the Level passed as JSON in the launching intent and derives its theme
 * and localized strings from it. onCreate also cancels or tracks the notification that opened the
 * screen, then colours the status bar from the theme. Between onStart and onStop the activity is
 * registered with the default EventBus.
 */
package io.aida.plato.base

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.components.fragments.DefaultFragment
import io.aida.plato.models.FeatureEvent
import io.aida.plato.repository2.ItemSyncManager
import io.aida.plato.util.json.JsonParser

open abstract class BaseActivity: AppCompatActivity() {

    protected var extras: Bundle? = null

    protected lateinit var level: io.aida.plato.Level

    protected lateinit var themer: ColorTheme

    protected lateinit var localiser: LocalizedStringProvider

    /** The theme and strings under the names some screens use. */
    val colorTheme: ColorTheme
        get() = themer

    /**
     * Renamed on the JVM so this generated getter does not clash with the explicit getLocalizer()
     * below, which would otherwise have the same signature.
     */
    @get:JvmName("localizerValue")
    val localizer: LocalizedStringProvider
        get() = localiser

    fun getLocalizer(): LocalizedStringProvider = localiser

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extras = intent.extras
        // Requires the intent to carry a "level" JSON string. A missing extras bundle or a missing
        // key throws here, before any other setup runs.
        level = Level.factory.fromJson(JsonParser.parseObject(extras!!.getString("level")!!))
        // -1 is the default when no id is given, so only an id that was actually passed gets
        // cancelled.
        val closeNotificationId = extras!!.getInt("close_notification_id", -1);
        if (closeNotificationId != -1) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            manager.cancel(closeNotificationId)
        }
        val trackPush = extras!!.getBoolean("track_push", false);
        val notificationId = extras!!.getString("notification_id", null);
        if (trackPush && notificationId != null) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            //track event
            ItemSyncManager(this, level).enqueue(FeatureEvent.factory.createEvent(
                    "Notification", CurrentUser.getUserId(this, level), null, notificationId))
            //clear summary if needed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Collects the notifications still shown in this organisation's group. With two
                // left, nothing is cancelled. With exactly one left, the notification whose id is
                // the identifier's hashCode is cancelled.
                val activeNotifications = ArrayList<StatusBarNotification>()
                for (n in manager.activeNotifications) {
                    if (level.organisationIdentifier == n.notification.group) {
                        activeNotifications.add(n)
                    }
                }
                if (activeNotifications.size == 1) {
                    manager.cancel(level.organisationIdentifier.hashCode());
                }
            }
        }
        // Must be set before the status bar colour below reads toolbarColor().
        themer = ColorTheme(this, level)
        if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.toolbarColor()
        }
        // Assigned last, so the localizer getters throw UninitializedPropertyAccessException if
        // they are used before onCreate finishes.
        localiser = LocalizedStringProvider(this, level)
    }


    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop so events arrive only while the activity is
        // started. Registering an already registered subscriber throws.
        de.greenrobot.event.EventBus.getDefault().register(this)
    }

    override fun onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop()
    }

    /**
     * Gives the class an onEvent method, which EventBus 2 requires before it accepts
     * register(this).
     */
    @SuppressWarnings("unused")
    fun onEvent(f: DefaultFragment) {

    }

    /**
     * Wraps the adapter so its items slide in from the bottom.
     */
    fun wrapAdapter(adapter: RecyclerView.Adapter<*>): jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter {

       return jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(adapter)
    }

}
