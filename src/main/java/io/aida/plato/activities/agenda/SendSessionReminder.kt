/*
 * Builds and posts a session reminder notification when a broadcast arrives. It needs "session"
 * and "level" JSON extras and returns early if either is absent. Tapping the notification opens a
 * back stack with the level's home activity at the bottom and the session's
 * FeatureItemModalActivity on top. The notification title is the session title, and the body adds
 * a localized message plus the location title when the session has a location.
 */
package io.aida.plato.activities.agenda

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.models.Session
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonParser
import java.util.Date

class SendSessionReminder : BroadcastReceiver() {

    override fun onReceive(context: Context, intent : Intent) {
        // Both extras must be present; without either one, nothing is built or posted.
        val sessionJson = intent.getStringExtra("session") ?: return
        val levelJson = intent.getStringExtra("level") ?: return
        val session = Session(JsonParser.parseObject(sessionJson))
        val level = Level.factory.fromJson(JsonParser.parseObject(levelJson))

        val modal = Intent(context, FeatureItemModalActivity::class.java)
        modal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val modalBuilder = IntentBuilder(modal)
        modalBuilder.withLevel(level)
        modalBuilder.withExtra("feature_id", intent.getStringExtra("feature_id"))
        // The modal targets the session through its identity as item_id within the feature id
        // passed in the broadcast.
        modalBuilder.withExtra("item_id", session.identity)
        modalBuilder.start()

        val homeActivity = AppConfig.homeActivityFor(context, level)
        val home = Intent(context, homeActivity)
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val homeBuilder = IntentBuilder(home)
        homeBuilder.withLevel(level)
        homeBuilder.start()

        // The current time in milliseconds is truncated to its low 32 bits by toInt, so the
        // request code can be negative; FLAG_ONE_SHOT lets the pending intent fire only once.
        val resultPendingIntent: PendingIntent? = TaskStackBuilder.create(context)
                // home activity first, followed by the feature item modal on top
                .addNextIntent(home)
                .addNextIntent(modal)
                .getPendingIntent(Date().time.toInt(), PendingIntent.FLAG_ONE_SHOT)

        val notificationManager =  context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val localizer = LocalizedStringProvider(context, level)
        // For example, a session titled "Keynote" becomes "Keynote " plus the rsvp_start text;
        // with a location titled "Hall A" it becomes "Keynote ", the rsvp_start_with_location
        // text, a space and "Hall A".
        var contentTitle = session.title + " " + localizer.getString("session.message.rsvp_start")

        if(session.location != null){
            contentTitle = session.title + " " + localizer.getString("session.message.rsvp_start_with_location") + " " + session.location?.title
        }

        // The channel id is the package name plus "_default", so package a.b posts on channel
        // a.b_default.
        val notificationChannelId = context.packageName + "_default"
        val builder = NotificationCompat.Builder(context, notificationChannelId)
                .setContentTitle(session.title)
                .setContentText(contentTitle)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentIntent(resultPendingIntent)

        val notification = builder.build()
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        // The id also comes from the truncated current time, so two reminders posted in the same
        // millisecond share an id and the second replaces the first.
        notificationManager.notify(Date().time.toInt(), notification)
    }
}
