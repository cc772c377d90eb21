/*
 * Drives the lounge live-wall chat screen. It themes the input bar, sends typed text as a new
 * post, and shows a reversed RecyclerView of posts and notifications fed from
 * timelineItemsLiveData. initialize must be called first: it colours the two like icons, wires the
 * input, and then either disables chat or builds the list and fetches the first page. Every list
 * change (a fetched page, a sent post, a like or unlike result) wraps the current LiveData value
 * in a new ScheduleItemList, changes that, and sets it back, so the adapter re-renders from that
 * single source. All rows share one like-in-progress flag, and each row keeps its own liked state
 * in its holder.
 */
package io.aida.plato.activities.nunify.lounge.attendees

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Presenter
import com.squareup.picasso.Picasso
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.nunify.lounge.LoungeFragment
import io.aida.plato.activities.timeline.TimelineSettings
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.components.aspectviews.FitImageView
import io.aida.plato.components.cards.CardElement
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.AppNotification
import io.aida.plato.models.Chattable
import io.aida.plato.models.ItemViewRecord
import io.aida.plato.models.Post
import io.aida.plato.models.ScheduleItem
import io.aida.plato.models.ScheduleItemList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.NotificationInteractions
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.PostManager
import io.aida.plato.repository2.PostSource
import io.aida.plato.repository2.TimelineRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.ToastUtils
import org.ocpsoft.prettytime.PrettyTime

/**
 * Holds the views and services for one lounge fragment. view is the fragment's root and is
 * searched with findViewById on every access rather than cached. timelineItemsLiveData is shared
 * state: this class both reads and writes it, and the list adapter observes it.
 */
class LiveWallChatPresenter(
        val activity: Activity,
        val fragment: LoungeFragment,
        val level: Level,
        val view: View,
        val themer: ColorTheme,
        val localiser: LocalizedStringProvider,
        private val timelineConfig: TimelineSettings,
        private val userService: UserApi,
        private val timelineService: TimelineRepository,
        val postsService: PostManager,
        val postLikeCommentService: PostSource,
        val notificationLikeCommentService: NotificationInteractions,
        val timelineItemsLiveData: MutableLiveData<List<ScheduleItem>>) {

    /**
     * Guards initialize against running twice, and makes scrollToTop do nothing until setup has
     * run.
     */
    private var initialized = false
    /**
     * True while a page fetch is in flight; loadTimeline ignores new requests until onSuccess or
     * onFailure clears it.
     */
    private var isLoading = false
    /**
     * likeIcon is the outline icon for rows that are not liked, and unLikeIcon is the filled one
     * for liked rows. Both are lateinit and assigned only in initialize, before initialize can
     * reach setupWallList, which is the only path to binding rows.
     */
    private lateinit var likeIcon: Bitmap
    private lateinit var unLikeIcon: Bitmap
    /**
     * One flag for the whole list, not one per row: while any like or unlike request is pending,
     * taps on every row's like icon are ignored.
     */
    private var likeInProgress = false
    private val avatarLoader = AvatarLoader()
    /**
     * Formats each row's createdAt2 as relative time in the locale that AppConfig resolves for
     * this activity and level.
     */
    private val timeFormatter = PrettyTime().apply { setLocale(AppConfig.resolveLocale(activity, level)) }
    /**
     * Supplies only the current organisation's name and badge, which notification rows fall back
     * to.
     */
    private var sessionHelper = OrganisationRepository(activity, level)

    /**
     * Chooses between read-only and live chat. When posting text is off in timelineConfig and the
     * current user is not an admin (a null user counts as not admin), the input and send button
     * are disabled and dimmed, and the status line shows the disabled message. In that branch
     * setupWallList is never called, so the list gets no adapter and no page is fetched. Otherwise
     * the list is built and the first page is requested.
     */
    private fun updateChatInputState(){
        val user = userService.getCurrentUser()
        val isAdmin = user?.isAdmin ?:false
        if (  !timelineConfig.isPostText && !isAdmin ) {
            view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setEnabled(false)
            view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setHint(localiser.getString("live_wall.message.chat_disabled_attendee"))
            view.findViewById<Button>(ResourceIds.send_chat_button).setEnabled(false)
            view.findViewById<Button>(ResourceIds.send_chat_button).setAlpha(0.5f)
            view.findViewById<TextView>(ResourceIds.lounge_live_wall_message).setText(localiser.getString("live_wall.message.chat_disabled_attendee"))
        }else{
            setupWallList()
        }
    }

    /**
     * Applies theme colours and localised texts to the status line, input box and send button, and
     * sets the status line to the loading text that loadTimeline later shows and hides.
     */
    private fun setupChatViews() {
        themer.styleSecondaryTexts(
                listOf(view.findViewById(ResourceIds.lounge_live_wall_message)),
                listOf(view.findViewById(ResourceIds.send_chat_button))
        )
        view.findViewById<Button>(ResourceIds.send_chat_button).setBackgroundColor(themer.getClearColor())
        view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setBackgroundColor(themer.getClearColor())
        view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setTextColor(themer.getSubtitleColor())
        view.findViewById<RelativeLayout>(ResourceIds.nunify_lounge_chat_input_container).setBackgroundColor(ImageUtils.withAlpha(themer.getLinkColor(), 0.1f))
        // The hint is the localised prompt followed by the user's first name and a question mark.
        // The name comes from a separate UserApi built from activity and level, not from
        // userService.
        view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setHint("${localiser.getString("live_wall.labels.whats_up")} ${UserApi(activity, level).getCurrentUser()?.firstName}?")
        view.findViewById<TextView>(ResourceIds.lounge_live_wall_message).setText(localiser.getString("global.labels.loading"))
        view.findViewById<Button>(ResourceIds.send_chat_button).setText(localiser.getString("chat.labels.send"))
    }

    /**
     * Wires the input box and send button. The text watcher only recolours the send button: accent
     * colour when the text has any non-whitespace character, subtitle colour otherwise. Because
     * clearing the box after a send fires the watcher too, the button returns to the subtitle
     * colour.
     */
    private fun setupInputListeners() {
        view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.toString().isBlank())
                    view.findViewById<Button>(ResourceIds.send_chat_button).setTextColor(themer.getAccentColor())

                else
                    view.findViewById<Button>(ResourceIds.send_chat_button).setTextColor(themer.getSubtitleColor())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // Blank or whitespace-only text is ignored. Otherwise the input and button are disabled
        // and dimmed to half alpha until the submit callback returns, which stops the same text
        // from being sent twice.
        this.view.findViewById<Button>(ResourceIds.send_chat_button).setOnClickListener { view ->
            val commentString = this.view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).text.toString()
            if (!commentString.isBlank()) {
                this.view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setEnabled(false)
                this.view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setAlpha(0.5f)
                this.view.findViewById<Button>(ResourceIds.send_chat_button).setEnabled(false)
                this.view.findViewById<Button>(ResourceIds.send_chat_button).setAlpha(0.5f)
                //submit comment and refresh timeline
                postsService.submitPost("", commentString, null, null, null, null, null, null, null, object : LoadCallback<Post>(){
                    // On success the controls are re-enabled, the box is cleared, and the returned
                    // post is upserted into a new list built from the current LiveData value. The
                    // list then scrolls to position 0 after scrollToTop's delay.
                    override fun onSuccess(data: Post) {
                        this@LiveWallChatPresenter.view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setEnabled(true)
                        this@LiveWallChatPresenter.view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setAlpha(1.0f)
                        this@LiveWallChatPresenter.view.findViewById<Button>(ResourceIds.send_chat_button).setEnabled(true)
                        this@LiveWallChatPresenter.view.findViewById<Button>(ResourceIds.send_chat_button).setAlpha(1.0f)
                        this@LiveWallChatPresenter.view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setText("")
                        val currentItems = timelineItemsLiveData.value
                        // A null LiveData value, as before any page has arrived, starts from an
                        // empty ScheduleItemList.
                        val currentList = if (currentItems != null) ScheduleItemList(currentItems) else ScheduleItemList()
                        currentList.upsertItem(data)
                        timelineItemsLiveData.value = currentList
                        this@LiveWallChatPresenter.scrollToTop()
                    }

                    // On failure the typed text stays in the box so it can be sent again; only a
                    // localised error toast is shown.
                    override fun onFailure(errorMessages: MutableList<String>?) {
                        this@LiveWallChatPresenter.view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setEnabled(true)
                        this@LiveWallChatPresenter.view.findViewById<EditText>(ResourceIds.nunify_lounge_chat_input).setAlpha(1.0f)
                        this@LiveWallChatPresenter.view.findViewById<Button>(ResourceIds.send_chat_button).setEnabled(true)
                        this@LiveWallChatPresenter.view.findViewById<Button>(ResourceIds.send_chat_button).setAlpha(1.0f)
                        ToastUtils.showInfoToast(activity, localiser.getString("post.message.error"))
                    }
                })
            }
        }
    }

    /**
     * Fills a row for an AppNotification. The like count shows unreadCount. The name falls back to
     * the current organisation's name when the title is blank, and the avatar falls back to the
     * organisation badge when logoUrl is null. The liked state depends on whether
     * notificationLikeCommentService has a local record for id2, and the like callbacks below save
     * or delete that record.
     */
    private fun bindPost(notification: AppNotification, holder: Presenter.Holder) {
        holder.itemView.findViewById<TextView>(ResourceIds.like_count).setText("${notification.unreadCount}")
        holder.itemView.findViewById<TextView>(ResourceIds.message).setText(notification.text)
        holder.itemView.findViewById<TextView>(ResourceIds.name).setText(
                if (notification.title.isNotBlank()) notification.title else sessionHelper.getCurrentOrganisation().name
        )
        notification.logoUrl?.let {
            avatarLoader.loadImage(holder.itemView.findViewById(ResourceIds.image), it, "-")
        } ?: avatarLoader.loadImage(holder.itemView.findViewById(ResourceIds.image), sessionHelper.getCurrentOrganisation().badge.url, "-")

        // Rows are recycled, so every bind shows or hides the image view. The view is cleared
        // before Picasso starts, so a previous row's picture does not show while the placeholder
        // loads.
        if (notification.imageUrl != null) {
            holder.itemView.findViewById<FitImageView>(ResourceIds.content_image).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<FitImageView>(ResourceIds.content_image).setImageDrawable(null)
            Picasso.get()
                    .load(notification.imageUrl!!).placeholder(R.drawable.image_loading_placeholder_square)
                    .into(holder.itemView.findViewById<FitImageView>(ResourceIds.content_image))
        } else {
            holder.itemView.findViewById<FitImageView>(ResourceIds.content_image).setVisibility(View.GONE)
        }

        // the holder keeps the current like state for the click handler
        if (notificationLikeCommentService.findById(notification.id2) != null) {
            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(unLikeIcon)
            holder.set("liked", true)
        } else {
            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(likeIcon)
            holder.set("liked", false)
        }

        // Likers text is shown only for a positive count, and getLikersText builds it from the
        // item's members.
        if (notification.unreadCount > 0) {
            holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setText(getLikersText(notification))
        } else {
            holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.GONE)
        }

        // This empty listener replaces any header listener that bindMessage set on a recycled
        // view, so tapping a notification header does nothing.
        holder.itemView.findViewById<RelativeLayout>(ResourceIds.header_container).setOnClickListener {

        }

        // Like toggle. While the request runs, the icon shows filled at half alpha. The branch
        // comes from the holder's liked value rather than a fresh lookup, so it reflects the last
        // bind or the last successful toggle of this row.
        holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setOnClickListener {
            if (!likeInProgress) {
                holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(unLikeIcon)
                holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(0.5F)
                likeInProgress = true
                if (holder.get<Boolean>("liked") as Boolean) {
                    // Unlike. On success the local record is deleted, so later binds show the row
                    // as not liked. The server's JSON reply is parsed into a new AppNotification
                    // and upserted into the LiveData list, and the row's icon, count and likers
                    // text are set from that parsed item right away.
                    notificationLikeCommentService.unlikeItem(notification, object : LoadCallback<String>() {
                        override fun onSuccess(data: String) {
                            likeInProgress = false
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(1F)
                            // The record pairs the current user id with the item's id2, the same
                            // pair the like branch saves.
                            notificationLikeCommentService.deleteItem(ItemViewRecord(JsonBuilder().apply {
                                put("user_id", CurrentUser.getUserId(activity, level))
                                put("item_id", notification.id2)
                            }.build()))
                            val currentItems = timelineItemsLiveData.value
                            val currentList = if (currentItems != null) ScheduleItemList(currentItems) else ScheduleItemList()
                            val updatedNotification = AppNotification(JsonParser.parseObject(data))
                            currentList.upsertItem(updatedNotification)
                            timelineItemsLiveData.value = currentList
                            holder.set("liked", false)
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(likeIcon)
                            holder.itemView.findViewById<TextView>(ResourceIds.like_count).setText("${updatedNotification.unreadCount}")
                            if (updatedNotification.unreadCount > 0) {
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.VISIBLE)
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setText(getLikersText(updatedNotification))
                            } else
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.GONE)
                        }

                        // On failure the filled icon comes back because the item is still liked,
                        // and clearing the flag lets another tap retry.
                        override fun onFailure(errorMessages: List<String>?) {
                            ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(unLikeIcon)
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(1F)
                            likeInProgress = false
                        }
                    })
                } else {
                    // Like. This mirrors the unlike path, but the local record is saved with the
                    // flag true, so findById returns it when the row is bound again.
                    notificationLikeCommentService.likeItem(notification, object : LoadCallback<String>() {
                        override fun onSuccess(data: String) {
                            likeInProgress = false
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(1F)
                            notificationLikeCommentService.saveLocalWithFlag(ItemViewRecord(JsonBuilder().apply {
                                put("user_id", CurrentUser.getUserId(activity, level))
                                put("item_id", notification.id2)
                            }.build()), true)
                            val currentItems = timelineItemsLiveData.value
                            val currentList = if (currentItems != null) ScheduleItemList(currentItems) else ScheduleItemList()
                            val updatedNotification = AppNotification(JsonParser.parseObject(data))
                            currentList.upsertItem(updatedNotification)
                            timelineItemsLiveData.value = currentList
                            holder.set("liked", true)
                            holder.itemView.findViewById<TextView>(ResourceIds.like_count).setText("${updatedNotification.unreadCount}")
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(unLikeIcon)
                            if (updatedNotification.unreadCount > 0) {
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.VISIBLE)
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setText(getLikersText(updatedNotification))
                            } else
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.GONE)
                        }

                        // On failure the outline icon comes back because the item was not liked
                        // before the tap.
                        override fun onFailure(errorMessages: List<String>?) {
                            ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(likeIcon)
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(1F)
                            likeInProgress = false
                        }
                    })
                }
            }
        }
    }

    /**
     * Fills a row for a user Post. Posts never show the content image, the avatar falls back to
     * the author's first name, and tapping the header opens the fragment's user dialog for the
     * author. Like handling matches bindPost, except that it goes through postLikeCommentService
     * and parses the reply as a Post.
     */
    private fun bindMessage(message: Post, holder: Presenter.Holder) {
        holder.itemView.findViewById<TextView>(ResourceIds.like_count).setText("${message.unreadCount}")
        holder.itemView.findViewById<TextView>(ResourceIds.message).setText(message.text)
        holder.itemView.findViewById<ImageView>(ResourceIds.content_image).setVisibility(View.GONE)
        val user = message.user
        avatarLoader.loadImage(holder.itemView.findViewById(ResourceIds.image), user.photoUrl, user.firstName)
        holder.itemView.findViewById<TextView>(ResourceIds.name).setText(user.fullName)
        if (postLikeCommentService.findById(message.id2) != null) {
            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(unLikeIcon)
            holder.set("liked", true)
        } else {
            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(likeIcon)
            holder.set("liked", false)
        }

        if (message.unreadCount > 0) {
            holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setText(getLikersText(message))
        } else {
            holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.GONE)
        }

        holder.itemView.findViewById<RelativeLayout>(ResourceIds.header_container).setOnClickListener {
            fragment.showUserDialog(message.user)
        }

        holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setOnClickListener {
            if (!likeInProgress) {
                holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(unLikeIcon)
                holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(0.5F)
                likeInProgress = true
                // The branch is read from the holder, which this bind or the last successful
                // toggle has set.
                if (holder.get<Boolean>("liked") as Boolean) {
                    postLikeCommentService.unlikeItem(message, object : LoadCallback<String>() {
                        override fun onSuccess(data: String) {
                            likeInProgress = false
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(1F)
                            // Deleting the local record is what makes the next bind of this post
                            // show it as not liked.
                            postLikeCommentService.deleteItem(ItemViewRecord(JsonBuilder().apply {
                                put("user_id", CurrentUser.getUserId(activity, level))
                                put("item_id", message.id2)
                            }.build()))
                            val currentItems = timelineItemsLiveData.value
                            val currentList = if (currentItems != null) ScheduleItemList(currentItems) else ScheduleItemList()
                            val updatedPost = Post(JsonParser.parseObject(data))
                            currentList.upsertItem(updatedPost)
                            timelineItemsLiveData.value = currentList
                            holder.set("liked", false)
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(likeIcon)
                            holder.itemView.findViewById<TextView>(ResourceIds.like_count).setText("${updatedPost.unreadCount}")
                            if (updatedPost.unreadCount > 0) {
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.VISIBLE)
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setText(getLikersText(updatedPost))
                            } else
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.GONE)
                        }

                        // On failure the filled icon is kept because the post is still liked.
                        override fun onFailure(errorMessages: List<String>?) {
                            ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(unLikeIcon)
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(1F)
                            likeInProgress = false
                        }
                    })
                } else {
                    postLikeCommentService.likeItem(message, object : LoadCallback<String>() {
                        override fun onSuccess(data: String) {
                            likeInProgress = false
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(1F)
                            // Saving the record with the flag true is what makes findById find it
                            // when this post is bound again.
                            postLikeCommentService.saveLocalWithFlag(ItemViewRecord(JsonBuilder().apply {
                                put("user_id", CurrentUser.getUserId(activity, level))
                                put("item_id", message.id2)
                            }.build()), true)
                            val currentItems = timelineItemsLiveData.value
                            val currentList = if (currentItems != null) ScheduleItemList(currentItems) else ScheduleItemList()
                            val updatedPost = Post(JsonParser.parseObject(data))
                            currentList.upsertItem(updatedPost)
                            timelineItemsLiveData.value = currentList
                            holder.set("liked", true)
                            holder.itemView.findViewById<TextView>(ResourceIds.like_count).setText("${updatedPost.unreadCount}")
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(unLikeIcon)
                            if (updatedPost.unreadCount > 0) {
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.VISIBLE)
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setText(getLikersText(updatedPost))
                            } else
                                holder.itemView.findViewById<TextView>(ResourceIds.likers_text).setVisibility(View.GONE)
                        }

                        // On failure the outline icon comes back because the post was not liked.
                        override fun onFailure(errorMessages: List<String>?) {
                            ToastUtils.showInfoToast(activity, localiser.getString("global.message.error"))
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(likeIcon)
                            holder.itemView.findViewById<ImageView>(ResourceIds.like_icon).setAlpha(1F)
                            likeInProgress = false
                        }
                    })
                }
            }
        }
    }

    /**
     * Builds the list. The layout manager is vertical with reverseLayout set to true, so adapter
     * position 0 sits at the bottom of the screen and higher positions stack upward. Items come
     * straight from timelineItemsLiveData through the adapter source, so every write to that
     * LiveData re-renders the list.
     */
    private fun setupWallList() {
        view.findViewById<RecyclerView>(ResourceIds.lounge_live_wall_list).setLayoutManager(LinearLayoutManager(activity,RecyclerView.VERTICAL,true))
        val a = Adapter.Builder(fragment)
        a.addSource(com.otaliastudios.elements.Source.fromLiveData(timelineItemsLiveData))
        // A single CardElement with one layout serves both posts and notifications. Its first
        // callback themes the card's texts, background and separator, and its last callback binds
        // item i into holder h.
        a.addPresenter(CardElement<ScheduleItem>(
                activity,
                R.layout.lounge_chat_card,
                0,
                { h, p ->
                    themer.styleCardAll(
                            h.itemView.findViewById<CardView>(ResourceIds.post_container),
                            listOf(h.itemView.findViewById<TextView>(ResourceIds.time), h.itemView.findViewById(ResourceIds.like_count), h.itemView.findViewById(ResourceIds.likers_text), h.itemView.findViewById(ResourceIds.message)),
                            listOf(h.itemView.findViewById(ResourceIds.name)))
                    h.itemView.findViewById<CardView>(ResourceIds.post_container).setCardBackgroundColor(themer.getCardColor())
                    h.itemView.findViewById<View>(ResourceIds.sep).setBackgroundColor(themer.getLinkColor())
                },
                { h, _, _ ->

                },
                { p, h, i ->
                    h.itemView.findViewById<TextView>(ResourceIds.time).setText(this.timeFormatter.format(i.createdAt2))
                    // The filled icon is a default; bindMessage or bindPost then sets the real
                    // state. An item whose subtitle matches neither type keeps only its time and
                    // this icon.
                    h.itemView.findViewById<ImageView>(ResourceIds.like_icon).setImageBitmap(unLikeIcon)
                    // Rows are dispatched by comparing the subtitle field with each model's
                    // itemType and then casting. The two checks are separate ifs, not else-if.
                    if (i.subtitle == Post.COMPANION.itemType) bindMessage(i as Post, h)
                    if (i.subtitle == AppNotification.HELPER.itemType) bindPost(i as AppNotification, h)
                }
        ))
        a.into(view.findViewById(ResourceIds.lounge_live_wall_list))
        // Because the layout is reversed, the top of the screen holds the highest positions. This
        // listener therefore fires when the user has scrolled to the last items of the list and
        // the scroll has stopped.
        view.findViewById<RecyclerView>(ResourceIds.lounge_live_wall_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // load more once the list has come to rest and cannot scroll further up
                if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE)
                    loadTimeline()
            }
        })
        // The first page is requested right after the adapter is attached.
        loadTimeline()
    }

        /**
         * Fetches the page after the current list's lastCursor, or uses an empty cursor when there
         * is none, as on first load. The isLoading flag drops calls while one is in flight, so
         * repeated idle scroll events at the end cause a single request. The status line stays
         * visible during the request and is hidden on success or failure.
         */
        private fun loadTimeline() {
            if (!isLoading) {
                view.findViewById<TextView>(ResourceIds.lounge_live_wall_message).setVisibility(View.VISIBLE)
                isLoading = true
                val currentItems = timelineItemsLiveData.value
                val currentList = if (currentItems != null) ScheduleItemList(currentItems) else ScheduleItemList()
                var latestCursor = currentList.lastCursor ?: ""
                
                timelineService.fetchPage(latestCursor, "", "", emptyMap(), emptyMap(), object : LoadCallback<ScheduleItemList>() {
                    override fun onSuccess(data: ScheduleItemList) {
                        isLoading = false
                        latestCursor = data.lastCursor ?: latestCursor
                        // New items are appended to the list as it stands when the page arrives.
                        // The result is then set back into the LiveData that the adapter
                        // observes.
                        val latestItems = timelineItemsLiveData.value
                        val latestList = if (latestItems != null) ScheduleItemList(latestItems) else ScheduleItemList()
                        latestList.addAll(data)
                        timelineItemsLiveData.value = latestList
                        view.findViewById<TextView>(ResourceIds.lounge_live_wall_message).setVisibility(View.GONE)
                    }

                    // A failure is not retried; the next fetch happens only when the user again
                    // stops at the end of the list.
                    override fun onFailure(errorMessages: List<String>?) {
                        view.findViewById<TextView>(ResourceIds.lounge_live_wall_message).setVisibility(View.GONE)
                        isLoading = false
                    }
                })
            }
        }

    /**
     * Entry point; later calls do nothing. The icons are coloured first because row binding reads
     * them. setupChatViews runs before updateChatInputState so that the disabled message can
     * overwrite the loading text.
     */
    fun initialize() {
        if (!initialized) {
            initialized = true
            likeIcon = ImageUtils.setIconColor(activity, R.drawable.like, themer.getAccentColor())
            unLikeIcon = ImageUtils.setIconColor(activity, R.drawable.like_filled, themer.getAccentColor())
            setupInputListeners()
            setupChatViews()
            updateChatInputState()
        }
    }


    /**
     * Builds the likers line from the first two members and getUnreadCount. No members gives an
     * empty string. One member gives that name plus the one label. Two members with a count of 2
     * gives "A & B" plus the two label. Any other case uses the count: with members A, B and C and
     * a count of 5, others is 5 minus 2 = 3, giving "A, B & 3" plus the more label.
     */
    fun getLikersText(likable: Chattable): String {
        if (likable.getMembers().size == 0) return ""
        if (likable.getMembers().size == 1) return "${likable.getMembers()[0].fullName} ${localiser.getString("like_likers.labels.one")}"
        if (likable.getMembers().size == 2 && likable.getUnreadCount() == 2) return "${likable.getMembers()[0].fullName} & ${likable.getMembers()[1].fullName} ${localiser.getString("like_likers.labels.two")}"
        val others = likable.getUnreadCount() - 2
        val x = likable.getMembers()
        return "${x[0].fullName}, ${x[1].fullName} & $others ${localiser.getString("like_likers.labels.more")}"
    }


    /**
     * Smooth-scrolls to adapter position 0, which is the bottom of the reversed list, 500 ms later
     * on the main looper. Posting it this way makes it run after the send callback has set the new
     * list. Before initialize it does nothing.
     */
    fun scrollToTop() {
        if (initialized) {
            Handler(Looper.getMainLooper()).postDelayed(
                    object : Runnable {
                        override fun run() {
                            view.findViewById<RecyclerView>(ResourceIds.lounge_live_wall_list).smoothScrollToPosition(0)
                        }
                    }, 500)
        }
    }
}
