/*
 * Turns a notification JSON object into a model, filling absent fields with defaults, and maps its
 * fields onto the list, schedule, chat and like interfaces the screens read. Equality and hashing
 * go by id, while ordering puts the most recently updated item first. The companion object posts
 * system notifications: `showNotification` parses the action link into a `ResourceUri`, handles
 * conversation links first, gets a target screen from `resolveIntent` and wraps it in a back stack
 * from `buildTaskStack`. It then posts the notification, together with one group summary for each
 * organisation.
 */
package io.aida.plato.models

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.squareup.picasso.Picasso
import io.sentry.Sentry
import io.sentry.event.EventBuilder
import io.sentry.event.Event
import de.greenrobot.event.EventBus
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.Plato
import io.aida.plato.activities.agenda.SessionQuestionsModalActivity
import io.aida.plato.activities.chats.ConversationEvent
import io.aida.plato.activities.chats.ConversationModalActivity
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.PostModalActivity
import io.aida.plato.activities.posts.TimelineItemModalActivity
import io.aida.plato.activities.splash.FirstTimeDownloadActivity
import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity
import io.aida.plato.components.lists.ListItem
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ConversationRepository
import io.aida.plato.base.ColorTheme
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.SafeExecutor
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.util.Date

/**
 * The same JSON object is handed to `JsonModel` as a string and also read field by field below.
 */
class AppNotification(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), ScheduleItem, Chattable,
    Comparable<ScheduleItem>, ListItem, StringMatcher, Likable {

    /**
     * The unread count reported here is the number of likes.
     */
    override fun getUnreadCount() = likes.getCount()
    /**
     * The id is required; if "id" is absent, the `!!` throws a NullPointerException while the
     * object is being built.
     */
    private val id: String = JsonParser.getString(jsonObject, "id")!!
    /**
     * The `JvmName` renames keep the JVM getters of `text`, `title`, `actionUrl`, `logoUrl`,
     * `isPinned` and `typeName` from clashing with the explicit functions of the same JVM
     * signature, such as `getText()` and `getTitle()`.
     */
    @get:JvmName("textValue")
    val text: String = JsonParser.getStringOrDefault(jsonObject, "text", "")
    @get:JvmName("titleValue")
    val title: String = JsonParser.getStringOrDefault(jsonObject, "title", "")
    private val imageUrl: String? = JsonParser.getString(jsonObject, "image_url")
    val videoUrl: String? = JsonParser.getString(jsonObject, "video_url")
    @get:JvmName("actionUrlValue")
    val actionUrl: String? = JsonParser.getString(jsonObject, "action_url")
    private val linkUrl: String = JsonParser.getStringOrDefault(jsonObject, "link_url", "")
    @get:JvmName("logoUrlValue")
    val logoUrl: String? = JsonParser.getString(jsonObject, "logo_url")
    private val actionText: String? = JsonParser.getString(jsonObject, "action_text")
    private val badgeColor: String? = JsonParser.getString(jsonObject, "badge_color")
    private val badgeText: String = JsonParser.getStringOrDefault(jsonObject, "badge_text", "")
    /**
     * A missing time defaults to the epoch, `Date(0)`.
     */
    private val time: Date = JsonParser.getDate(jsonObject, "time", Date(0))
    /**
     * With no "updated_time", the value is `Date(0)`, so `compareTo` places this item after every
     * item that has a real updated time.
     */
    private val updatedTime: Date = JsonParser.getDate(jsonObject, "updated_time", Date(0))

    private val pinned: Boolean? = JsonParser.getBoolean(jsonObject, "is_pinned", false)

    private val topLikers: UserList = UserList(JsonParser.getArray(jsonObject, "top_likers"))
    /**
     * If "likes" is absent, a `{count: 0}` object stands in, so the like count starts at zero.
     */
    private val likes: LikeCount = LikeCount(
        JsonParser.getObjectOrDefault(
            jsonObject, "likes",
            JsonBuilder().apply {
                put("count", 0)
            }.build()
        )
    )
    /**
     * This is 0 when the "comments" object is missing, and also when the object has no "count".
     */
    private val commentCount: Int = JsonParser.getInt(
        JsonParser.getObjectOrDefault(
            jsonObject, "comments",
            JsonBuilder().apply {
                put("count", 0)
            }.build()
        ),
        "count", 0
    )


    /**
     * Newest first: if A was updated at 10:00 and B at 09:00, `A.before(B)` is false, so this
     * returns -1 and A sorts ahead of B. Equal update times give 0.
     */
    override fun compareTo(anotherObj: ScheduleItem): Int {
        return when {
            getUpdatedAt() == anotherObj.getUpdatedAt() -> 0
            getUpdatedAt().before(anotherObj.getUpdatedAt()) -> 1
            else -> -1
        }
    }

    /**
     * An empty `link_url` gives null rather than a `ResourceUri` of an empty string.
     */
    fun getLinkTarget(): ResourceUri? {
        return if (StringUtils.isNotEmpty(linkUrl)) ResourceUri(linkUrl) else null
    }

    companion object NotificationHelper {

        /**
         * This one string also serves as the type name, the subtitle and the fallback title.
         */
        private val NOTIFICATION_TAG = "Notification"

        private val MAX_COUNT = 100

        /**
         * Raises the unread count of the conversation whose id is the link's host.
         */
        private class ActionCallback(
            private val context: Context,
            private val level: Level,
            private val resourceUri: ResourceUri
        ) :
            Action {
            override fun execute() {
                ConversationRepository(context, level).incrementUnreadCount(resourceUri.host)
            }
        }

        /**
         * The request code is `notificationId.hashCode()`, so each notification gets its own
         * one-shot PendingIntent, and a repeat of the same id maps to the same one.
         */
        private fun createPendingIntent(context: Context, level: Level, intent: Intent, notificationId: String): PendingIntent {
            return buildTaskStack(context, level, notificationId, intent).getPendingIntent(
                notificationId.hashCode(),
                PendingIntent.FLAG_ONE_SHOT
            )
        }

        /**
         * Setting the action to `notificationId` makes intents for different notifications differ
         * under `Intent.filterEquals`, so their PendingIntents are not merged.
         */
        private fun buildIntent(context: Context, level: Level, notificationId: String, forwardTo: String?): Intent {
            return Intent(context, AppConfig.homeActivityFor(context,level)).apply {
                action = notificationId
                IntentBuilder(this).apply {
                    withLevel(level)
                    putString("notification_id", notificationId)
                    putBoolean("track_push", true)
                    if(AppConfig.isEventHomeEnabled()){
                        putBoolean("hide_toolbar",true)
                        putBoolean("hide_status_bar",true)
                    }
                    forwardTo?.let {
                        putString("forward_to", it)
                    }
                }.commit()
            }
        }

        /**
         * Builds the back stack from the bottom up. For a non-default level L and target T, the
         * stack is [default home, L home, T], so Back from T leads to L's home and then to the
         * default home. For the default level, the stack is [home, T].
         */
        fun buildTaskStack(context: Context, level: Level, notificationId: String, intent: Intent?): TaskStackBuilder {
            return TaskStackBuilder.create(context).apply {
                if(level!= AppConfig.getDefaultLevel()){

                    // This local `intent` shadows the parameter only inside the if block; the
                    // target added further down is the caller's parameter.
                    val intent =  Intent(context, AppConfig.homeActivityFor(context,AppConfig.getDefaultLevel())).apply {
                        IntentBuilder(this).apply {
                            withLevel(AppConfig.getDefaultLevel())
                        }.commit()
                    }

                    addNextIntent(intent)
                }
                addNextIntent(buildIntent(context, level, notificationId, null))
                intent?.let {
                    addNextIntent(it)
                }
                // The root of the stack, the first intent added, gets CLEAR_TOP.
                editIntentAt(0).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }

        /**
         * Returns the first-time download screen when no user is loaded and the download is not
         * skipped. Otherwise it matches the URI against each type in the order written here. It
         * returns null for a null URI, for a post whose feature is not found, and for an unmatched
         * type. `pushed` is read only on the first-time path; the other branches always put
         * `track_push` as true.
         */
        fun resolveIntent(context: Context, resourceUri: ResourceUri?, level: Level, notificationId: String?, pushed: Boolean): Intent? {

            val repository = level.createDatabase(context)
            val platoApp = repository.getCurrentOrganisation()
            val user = CurrentUser.loadUser(context, level)

            // Without a loaded user the first-time download has to run first, unless the app skips it
            if (user == null && !platoApp.getAppConfig().isDownloadSkipped()) {
                // NEW_TASK together with CLEAR_TASK replaces the existing task, so the download
                // screen becomes its only activity.
                return Intent(context, FirstTimeDownloadActivity::class.java).apply {
                    this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    IntentBuilder(this).apply {
                        this.withLevel(level)
                        this.putString("notification_id", notificationId)
                        this.putBoolean("track_push", pushed)
                    }.commit()
                }

            } else {
                if (resourceUri != null) {
                    var intent: Intent? = null

                    if (resourceUri.isPostType) {
                        // For post links, the host names a feature of the current organisation; if
                        // that feature is not found, nothing can be opened.
                        val feature = repository.getCurrentOrganisation().getFeature(resourceUri.host) ?: return null
                        // Timeline features open the post screen using the feature's own id, and
                        // every other feature opens the generic item screen using the host as
                        // feature id.
                        if (feature.isType("Timeline")) {
                            intent = Intent(context, PostModalActivity::class.java).apply {
                                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                IntentBuilder(this).apply {
                                    withLevel(level)
                                    putString("feature_id", feature.getId())
                                    putString("item_id", resourceUri.path)
                                }.commit()
                            }
                        } else {
                            intent = Intent(context, FeatureItemModalActivity::class.java).apply {
                                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                IntentBuilder(this).apply {
                                    withLevel(level)
                                    putString("notification_id", notificationId)
                                    putBoolean("track_push", true)
                                    putString("feature_id", resourceUri.host)
                                    putString("item_id", resourceUri.path)
                                    // With the event home enabled, the item screen opens without
                                    // toolbar or status bar and with `no_close` set.
                                    if(AppConfig.isEventHomeEnabled()){
                                        putBoolean("hide_toolbar",true)
                                        putBoolean("hide_status_bar",true)
                                        putBoolean("no_close",true)
                                    }
                                }.commit()
                            }
                        }

                    } else if (resourceUri.isLocationType) {
                        intent = Intent(context, SessionQuestionsModalActivity::class.java).apply {
                            this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            IntentBuilder(this).apply {
                                withLevel(level)
                                putString("notification_id", notificationId)
                                putBoolean("track_push", true)
                                putString("feature_id", resourceUri.host)
                                putString("item_id", resourceUri.path)
                            }.commit()
                        }
                    } else if (resourceUri.isBoardType || resourceUri.isEventType) {
                        // Board and event links both open the meeting confirmation, using the host
                        // as the slot request id; this intent carries no `notification_id` or
                        // `track_push`.
                        intent = Intent(context, ConfirmMeetingModalActivity::class.java).apply {
                            val slotRequestId = resourceUri.host
                           IntentBuilder(this).apply {
                               withLevel(level)
                               putString("slot_request_id", slotRequestId)
                           }.commit()
                        }

                    } else if (resourceUri.isJobType) {
                        intent = Intent(context, JobReportModalActivity::class.java).apply {
                            IntentBuilder(this).apply {
                                withLevel(level)
                                putString("notification_id", notificationId)
                                putBoolean("track_push", true)
                                putString("feature_id", resourceUri.host)
                                putString("job_report_id", resourceUri.path)
                            }.commit()
                        }
                    } else if (resourceUri.isCompanyType) {
                        intent = Intent(context, ConversationModalActivity::class.java).apply {
                            IntentBuilder(this).apply {
                                withLevel(level)
                                putString("notification_id", notificationId)
                                putBoolean("track_push", true)
                                putString("conversation_id", resourceUri.host)
                            }.commit()
                        }
                    } else if (resourceUri.isCommentsType) {
                        intent = Intent(context, CommentsModalActivity::class.java).apply {
                            IntentBuilder(this).apply {
                                withLevel(level)
                                putString("notification_id", notificationId)
                                putBoolean("track_push", true)
                                // Comment links carry the identity in path segment 0 and the
                                // feature in segment 3, while like links below use segments 0 and
                                // 2.
                                putString("identity", resourceUri.pathSegment0)
                                putString("feature_id", resourceUri.pathSegment3)
                                putString("type", Post.typeName)
                            }.commit()
                        }
                    } else if (resourceUri.isLikeType) {
                        intent = Intent(context, TimelineItemModalActivity::class.java).apply {
                            IntentBuilder(this).apply {
                                withLevel(level)
                                putString("notification_id", notificationId)
                                putBoolean("track_push", true)
                                putString("item_id", resourceUri.pathSegment0)
                                putString("feature_id", resourceUri.pathSegment2)
                                putString("type", Post.typeName)
                            }.commit()
                        }
                    } else if (resourceUri.isFollowType) {
                        intent = Intent(context, FeatureModalActivity::class.java).apply {
                            IntentBuilder(this).apply {
                                withLevel(level)
                                putString("notification_id", notificationId)
                                putBoolean("track_push", true)
                                putString("feature_id", resourceUri.host)
                            }.commit()
                        }
                    } else {
                        return null
                    }

                    return intent

                } else {
                    return null
                }
            }
        }

        fun getNotificationLimit(): Int {
            return MAX_COUNT
        }

        fun getTag(): String {
            return NOTIFICATION_TAG
        }

        // The names the screens and event handlers read this type name under.
        fun typeName(): String {
            return NOTIFICATION_TAG
        }

        fun getTypeName(): String = NOTIFICATION_TAG

        /**
         * Renamed on the JVM because its default getter, `getTypeName()`, would clash with the
         * function of that name just above.
         */
        val typeName: String
            @JvmName("typeNameValue") get() = NOTIFICATION_TAG

        fun itemType(): String = NOTIFICATION_TAG

        val itemType: String
            get() = NOTIFICATION_TAG

        val TYPE: String
            get() = NOTIFICATION_TAG

        val filter: String
            get() = NOTIFICATION_TAG

        /**
         * Exposes the companion object itself as a static field for Java callers.
         */
        @JvmField
        val HELPER = this

        /**
         * Posts one system notification for an incoming push. It may return early without posting
         * anything, for a conversation that is already in view.
         */
        fun showNotification(
            context: Context,
            level: Level,
            title: String,
            message: String,
            imageUrl: String?,
            actionLink: String,
            logoUrl: String?,
            notificationId: String
        ) {

            val resourceUri: ResourceUri? = if (StringUtils.isNotEmpty(actionLink)) {
                ResourceUri(actionLink).apply {
                    // For conversation links, the `return` inside `apply` returns from
                    // `showNotification` itself. So when the host equals `Plato.getLevelName()`
                    // and the app is in the foreground, nothing is posted. Otherwise the unread
                    // count is raised and a `ConversationEvent` is posted before the notification
                    // is built.
                    if (isCompanyType) {
                        if (host == Plato.getLevelName() && Plato.isInForeground()) {
                            return
                        }
                        SafeExecutor.runSafely(ActionCallback(context, level, this))
                        EventBus.getDefault().post(ConversationEvent(host))
                    }
                }
            } else {
                null
            }

            var intent = resolveIntent(context, resourceUri, level, notificationId, true)

            // With no resolved screen, the notification opens the level's home directly, forwarded
            // to "Lounge" when the event home is enabled. Request code 0 is shared, and the action
            // set to `notificationId` keeps these intents apart.
            val pendingIntent = if (intent == null) {
                PendingIntent.getActivity(
                    context, 0,
                    if(AppConfig.isEventHomeEnabled()){
                        buildIntent(context, level, notificationId, "Lounge")
                    }else{
                        buildIntent(context, level, notificationId, null)
                    } , PendingIntent.FLAG_ONE_SHOT, Bundle()
                )
            } else {
                createPendingIntent(context, level, intent, notificationId)
            }

            pendingIntent?.let {
                // The channel id is the package name followed by "_default", and it is shared by
                // every notification and the summary.
                val channelId = "${context.packageName}${"_default"}"
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(context, channelId).apply {
                    setSmallIcon(R.drawable.ic_stat_ic_notification)
                    setContentTitle(title)
                    setContentText(message)
                    // Priority and sound take effect only below Android O; from O on, the
                    // channel's IMPORTANCE_HIGH applies instead.
                    priority = NotificationCompat.PRIORITY_MAX
                    setCategory(Notification.CATEGORY_MESSAGE)
                    val bigTextStyle = NotificationCompat.BigTextStyle()
                    bigTextStyle.bigText(message)
                    setStyle(bigTextStyle)
                    setAutoCancel(true)
                    color=ColorTheme(context,level).fallbackColor()
                    setSound(defaultSoundUri)
                    // The group key is the organisation identifier, the same key the summary uses,
                    // so one organisation's notifications bundle together.
                    setGroup(level.getOrganisationIdentifier())
                    setContentIntent(it)
                }

                if (StringUtils.isNotEmpty(imageUrl)) {
                    try {
                        // Picasso's `get()` loads the image synchronously and throws if called on
                        // the main thread. On any failure the error goes to Sentry at INFO level
                        // and the notification keeps its big-text style.
                        val myBitmap = Picasso.get().load(imageUrl).get()

                        val bigPictureStyle = NotificationCompat.BigPictureStyle()
                        bigPictureStyle.bigPicture(myBitmap)
                        bigPictureStyle.setSummaryText(message)

                        notificationBuilder.setStyle(bigPictureStyle)

                    } catch (e: Exception) {
                        Sentry.capture(
                            EventBuilder()
                                .withLevel(Event.Level.INFO)
                                .withMessage(e.message)
                                .build()
                        )
                    }
                }

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // From Android M on, a group summary is also posted. Its id is the organisation
                // identifier's hash, so each later post replaces the single summary of that
                // organisation. Below M only the notification itself is posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Creating a channel whose id already exists does not reset its
                        // importance, so repeating this on each post leaves any change the user
                        // made in place.
                        val mChannel = NotificationChannel(channelId, "All Notifications", NotificationManager.IMPORTANCE_HIGH)
                        notificationManager.createNotificationChannel(mChannel)
                    }
                    // Group summary that bundles the notifications of one organisation
                    val summaryNotificationBuilder = NotificationCompat.Builder(context, channelId)
                    summaryNotificationBuilder.setContentTitle("")
                    summaryNotificationBuilder.setContentText("")
                    summaryNotificationBuilder.setSubText("")
                    summaryNotificationBuilder.priority = NotificationCompat.PRIORITY_MAX
                    summaryNotificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification)
                    summaryNotificationBuilder.setGroup(level.getOrganisationIdentifier())
                    summaryNotificationBuilder.setGroupSummary(true)
                    val summaryNotification = summaryNotificationBuilder.build()

                    // The id is `notificationId.hashCode()`, so a push with the same notification
                    // id replaces the earlier one in the tray.
                    notificationManager.notify(notificationId.hashCode(), notificationBuilder.build())
                    notificationManager.notify(level.getOrganisationIdentifier().hashCode(), summaryNotification)
                } else {
                    notificationManager.notify(notificationId.hashCode(), notificationBuilder.build())
                }
            }
        }
    }

    fun getActionText(): String? {
        return actionText
    }

    fun getActionUrl(): String? {
        return actionUrl
    }

    fun getBadgeColor(): String? {
        return badgeColor
    }

    fun getBadgeText(): String {
        return badgeText
    }

    fun getLinkUrl(): String {
        return linkUrl
    }

    fun getLogoUrl(): String? {
        return logoUrl
    }

    fun isPinned(): Boolean? {
        return pinned
    }

    override fun getId2(): String {
        return id
    }

    /**
     * `getId` and `getId2` both return the parsed id.
     */
    override fun getId(): String {
        return getId2()
    }

    override fun getTitle2(): String {
        // An empty title falls back to the type tag "Notification".
        return if (StringUtils.isEmpty(title)) NOTIFICATION_TAG else title
    }

    override fun getSubtitle(): String {
        return NOTIFICATION_TAG
    }

    override fun getCreatedAt2(): Date {
        return time
    }

    /**
     * The member count reported here is the comment total.
     */
    override fun getMemberCount(): Int {
        return commentCount
    }

    override fun getAuthorName(): String {
        return text.trim()
    }

    /**
     * The body slot carries the video URL, which may be null.
     */
    override fun getBody(): String? {
        return videoUrl
    }

    override fun getUpdatedAt(): Date {
        return updatedTime
    }

    /**
     * The members are the top likers parsed from "top_likers".
     */
    override fun getMembers(): UserList {
        return topLikers
    }

    override fun getCommentCount(): Int? {
        return R.mipmap.ic_launcher
    }

    override fun matches(filter: String): Boolean {
        return false
    }

    /**
     * Equality follows the id, so two notifications with the same id count as equal, whatever
     * their updated time.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is AppNotification) {
            id == other.id
        } else {
            false
        }
    }

    /**
     * Hashes the id alone, matching `equals`, so hash-based sets and maps keep one entry per id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun getImageUrl(): String? {
        return imageUrl
    }

    fun getText(): String {
        return text
    }

    fun getTitle(): String {
        return title
    }

    // The names the timeline cards read these fields under: the badge is the card's tag, the
    // action text its button label, the link its in-app target and the logo its source image.
    val tagColor: String?
        get() = badgeColor

    val tagText: String
        get() = badgeText

    val actionLabel: String?
        get() = actionText

    val actionFeature: String
        get() = linkUrl

    /**
     * This is computed on every read, and gives null when `link_url` is empty.
     */
    val resourceUri: ResourceUri?
        get() = getLinkTarget()

    val commentTotal: Int
        get() = commentCount

    val sourceImageUrl: String?
        get() = logoUrl

    /**
     * Renamed on the JVM because its default getter, `isPinned()`, would clash with the function
     * of that name above.
     */
    val isPinned: Boolean?
        @JvmName("isPinnedValue") get() = pinned
}
