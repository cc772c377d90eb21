/*
 * Renders each comment of a CommentList as a comment_card with author name, relative time, text
 * carrying mention and web-link spans, avatar, an optional standing badge and a star when the
 * author is in highlightIfCommentedBy. onCreateViewHolder inflates cards and onBindViewHolder
 * fills them, then, inside a login-guarded Action, sets the vote icons from two local stores
 * scoped to postId. Each CommentViewHolder wires upvote and downvote clicks that change the icon,
 * call the matching store, and on success record or delete the local vote, clear the opposite vote
 * and post a PostEvent on the EventBus. Click listeners are attached only when postId is non-null,
 * and showVoteBar needs both postId and a feature registered under it.
 */
package io.aida.plato.activities.posts

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.util.PatternsCompat
import com.squareup.picasso.Picasso
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.forum.ForumLayoutSettings
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.lists.ComparableListAdapter
import io.aida.plato.components.lists.LinkClickableSpan
import io.aida.plato.components.lists.UserMentionSpan
import io.aida.plato.models.StandingLevel
import io.aida.plato.models.Comment
import io.aida.plato.models.ItemRecord
import io.aida.plato.models.ItemReference
import io.aida.plato.models.CommentList
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.CommentFeature
import io.aida.plato.repository2.CommentVoteSource
import io.aida.plato.repository2.LikableVoter
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.VoteRepository
import io.aida.plato.util.Action
import io.aida.plato.util.Display
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import kotlinx.android.synthetic.main.comment_card.view.*
import java.util.ArrayList

/**
 * Binds a CommentList of comments to comment cards. When showVotes is set, each card carries
 * upvote and downvote controls backed by local stores scoped to postId.
 */
class CommentsAdapter(private val context: Context,
                      private val level: Level,
                      private val comments: CommentList,
                      private val postId: String?,
                      private val showVotes: Boolean,
                      private val highlightIfCommentedBy: UserList)
    : ComparableListAdapter<Comment, CommentsAdapter.CommentViewHolder>(comments) {

    /**
     * Created on the first onCreateViewHolder call and reused for every later card.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Formats createdAt as relative text; its locale is set once in the init block below.
     */
    private val timeFormatter = org.ocpsoft.prettytime.PrettyTime()

    init {
        // Kotlin runs initialisers in declaration order, so timeFormatter already exists here
        // while themer and the icons below do not yet.
        timeFormatter.setLocale(AppConfig.resolveLocale(context, level))
    }

    private val themer = ColorTheme(context, level)
    /**
     * Read by bindStanding for the standing switch and by showVoteBar for the per-post forum
     * feature config.
     */
    private val settings = level.createDatabase(context).settings
    /**
     * Replaced with a new AvatarLoader on every bind; only the latest instance is kept.
     */
    private var avatarLoader: AvatarLoader? = null

    /**
     * Each icon is tinted once per adapter and shared by all holders; the filled variants mark the
     * current user's vote on a comment.
     */
    private val upvoteIcon = Display.setIconColor(context, R.drawable.upvote, themer.secondaryColor)
    private val downvoteIcon = Display.setIconColor(context, R.drawable.downvote, themer.secondaryColor)
    private val upvoteFilledIcon = Display.setIconColor(context, R.drawable.upvote_filled, themer.secondaryColor)
    private val downvoteFilledIcon = Display.setIconColor(context, R.drawable.downvote_filled, themer.secondaryColor)
    /**
     * Tinted with textOnSecondaryColor because applyTheme fills the star container with
     * secondaryColor.
     */
    private val starIcon = Display.setIconColor(context, R.drawable.star_selected, themer.textOnSecondaryColor)

    /**
     * The holder stays bound to whatever comment onBindViewHolder last assigned, and the vote
     * listeners read that comment when tapped.
     */
    inner class CommentViewHolder(private val card: View) : ViewHolderBase(card) {
        // Reassigned whenever the holder is recycled, which is why the vote callbacks compare it
        // by identity with the comment they captured.
        var comment: Comment? = null



        // Theme and listeners are set once per card, not per bind; without a postId the vote
        // buttons get no listeners at all.
        init {
            applyTheme()
            if (postId != null) {
                // Toggles the user's upvote; a successful upvote also drops an existing downvote
                itemView.upvote.setOnClickListener {
                    // The vote runs as an Action passed to LoginGuard.requireLogin instead of
                    // directly in the click.
                    LoginGuard.requireLogin(context, level, object : Action {
                        override fun run() {
                            val userId = CurrentUser.getUserId(context, level)

                            // The user_id and item_id record is what gets saved locally on a
                            // successful upvote and deleted on a successful removal.
                            val reference = JsonBuilder().apply {
                                put("user_id", userId)
                                put("item_id", comment!!.id)
                            }
                                    .build()
                                    .let { ItemReference(it) }

                            // Both stores are built fresh on each click, scoped to the same postId
                            // used when binding.
                            val upvoteStore = createUpvoteStore(context, level, postId)
                            val downvoteStore = createDownvoteStore(context, level, postId)

                            // No local upvote for this comment id means the tap adds an upvote; an
                            // existing record means it removes it.
                            if (upvoteStore.findById(comment!!.id) == null) {
                                // The icon fills before the server answers and the button dims to
                                // half alpha while the call is pending; onFailure restores both.
                                showUpvoteFilled()
                                itemView.upvote.alpha = 0.5f
                                // Captured now because the holder may be rebound to another
                                // comment before the callback arrives.
                                val votedComment = comment!!
                                upvoteStore.upvote(comment!!, object : LoadCallback<String>() {
                                    override fun onFailure(list: MutableList<String>?) {
                                        itemView.upvote.alpha = 1.0f
                                        ToastUtils.show(context, "Up Vote failed")
                                        resetUpvote()
                                    }

                                    override fun onSuccess(data: String) {

                                        itemView.upvote.alpha = 1.0f

                                        // Saving locally lets later binds and clicks find the vote
                                        // through findById.
                                        upvoteStore.saveLocalWithFlag(reference, true)

                                        // Any local downvote for the same comment is deleted so
                                        // the two stores never both hold a vote for it.
                                        downvoteStore.findById(votedComment.id)?.let {
                                            downvoteStore.deleteItem(it)
                                        }

                                        // Icons change only if the holder still shows the voted
                                        // comment; for example, if it was scrolled and rebound to
                                        // comment B, B keeps the icons its own bind set.
                                        if (comment === votedComment) {
                                            resetDownvote()

                                            showUpvoteFilled()
                                        }

                                        // Subscribers receive the server response and the voted
                                        // comment's key.
                                        de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, votedComment.key))
                                    }
                                })
                            } else {
                                // Removal changes no icon up front; the filled icon clears only
                                // after success.
                                itemView.upvote.alpha = 0.5f
                                val votedComment = comment!!
                                upvoteStore.removeUpvote(comment!!, object : LoadCallback<String>() {
                                    // On failure the local record and the filled icon both stay,
                                    // so state still matches the last successful vote.
                                    override fun onFailure(list: MutableList<String>?) {
                                        itemView.upvote.alpha = 1.0f
                                        ToastUtils.show(context, "Post Removing Up Vote failed")
                                    }

                                    override fun onSuccess(data: String) {

                                        itemView.upvote.alpha = 1.0f

                                        // Deleting the record sends the next tap down the add path
                                        // again.
                                        upvoteStore.deleteItem(reference)
                                        if (comment === votedComment) resetUpvote()

                                        de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, votedComment.key))
                                    }
                                })
                            }
                        }
                    })
                }

                // Toggles the user's downvote; a successful downvote also drops an existing upvote
                itemView.downvote.setOnClickListener {
                    LoginGuard.requireLogin(context, level, object : Action {
                        override fun run() {

                            val userId = CurrentUser.getUserId(context, level)

                            // Same user_id and item_id record as the upvote path, wrapped as an
                            // ItemRecord here.
                            val reference = JsonBuilder().apply {
                                put("user_id", userId)
                                put("item_id", comment!!.id)
                            }
                                    .build()
                                    .let { ItemRecord(it) }

                            val downvoteStore = createDownvoteStore(context, level, postId)
                            val upvoteStore = createUpvoteStore(context, level, postId)

                            // Mirrors the upvote flow: no local downvote means add, otherwise
                            // remove.
                            if (downvoteStore.findById(comment!!.id) == null) {
                                // Filled at once and dimmed while pending; onFailure undoes both.
                                showDownvoteFilled()
                                itemView.downvote.alpha = 0.5f
                                val votedComment = comment!!
                                downvoteStore.downvote(comment!!, object : LoadCallback<String>() {
                                    override fun onFailure(list: MutableList<String>?) {
                                        itemView.downvote.alpha = 1.0f
                                        ToastUtils.show(context, "Down Vote failed")
                                        resetDownvote()
                                    }

                                    override fun onSuccess(data: String) {

                                        itemView.downvote.alpha = 1.0f

                                        // Recorded locally so binds show the filled downvote and
                                        // the next tap removes it.
                                        downvoteStore.saveLocalWithFlag(reference, true)

                                        // Any local upvote for the comment is dropped so the
                                        // comment keeps at most one vote direction.
                                        upvoteStore.findById(votedComment.id)?.let {
                                            upvoteStore.deleteItem(it)
                                        }

                                        // Icons are updated only while the holder still displays
                                        // votedComment.
                                        if (comment === votedComment) {
                                            resetUpvote()
                                            showDownvoteFilled()
                                        }

                                        de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, votedComment.key))
                                    }
                                })
                            } else {
                                itemView.downvote.alpha = 0.5f
                                val votedComment = comment!!
                                // As with upvote removal, the icon resets only after the server
                                // confirms.
                                downvoteStore.removeDownvote(comment!!, object : LoadCallback<String>() {
                                    override fun onFailure(list: MutableList<String>?) {
                                        itemView.downvote.alpha = 1.0f
                                        ToastUtils.show(context, "Post Removing Down Vote failed")
                                    }

                                    override fun onSuccess(data: String) {
                                        itemView.downvote.alpha = 1.0f

                                        // With the record gone, findById returns null and the next
                                        // tap adds a downvote again.
                                        downvoteStore.deleteItem(reference)
                                        if (comment === votedComment) resetDownvote()
                                        de.greenrobot.event.EventBus.getDefault().post(PostEvent(data, votedComment.key))
                                    }
                                })
                            }
                        }
                    })
                }

            }
        }

        // Used when showVotes is false; hides the separator, the bar, both buttons and the count.
        fun hideVoteBar() {
            itemView.bottom_separator.visibility = View.GONE
            itemView.bottom_bar.visibility = View.GONE
            itemView.upvote.visibility = View.GONE
            itemView.downvote.visibility = View.GONE
            itemView.upvote_count.visibility = View.GONE
        }

        fun showUpvoteFilled() {
            itemView.upvote.setImageBitmap(upvoteFilledIcon)
        }

        fun showDownvoteFilled() {
            itemView.downvote.setImageBitmap(downvoteFilledIcon)
        }

        fun resetDownvote() {
            itemView.downvote.setImageBitmap(downvoteIcon)
        }

        fun resetUpvote() {
            itemView.upvote.setImageBitmap(upvoteIcon)
        }

        // The badge appears only when the app config enables standings and the user has one; the
        // cast assumes the container's background is a GradientDrawable.
        fun bindStanding(standing: StandingLevel?) {
            if (settings.appConfig.isStandingEnabled && standing != null) {
                itemView.standing_container.visibility = View.VISIBLE
                Picasso.get()
                        .load(standing.imageUrl)
                        .into(itemView.standing_image)

                itemView.standing_title.text = standing.title
                val bg = itemView.standing_container.background as GradientDrawable
                // The badge background takes the standing's own color, parsed by the theme.
                bg.setColor(themer.parseColor(standing.color))
            } else {
                itemView.standing_container.visibility = View.GONE
            }
        }

        // Called once from init; a new card starts with outline vote icons until binding sets the
        // real state.
        override fun applyTheme() {
            itemView.upvote.setImageBitmap(upvoteIcon)
            itemView.downvote.setImageBitmap(downvoteIcon)
            itemView.bottom_separator.setBackgroundColor(themer.linkColor)

            themer.styleCardAll(
                    card,
                    listOf(itemView.source_name, itemView.created_time, itemView.top_description),
                    ArrayList())

            itemView.standing_title.setTextColor(themer.whiteColor())

            val bg: GradientDrawable = itemView.standing_image_card.background as GradientDrawable
            bg.setColor(themer.whiteColor())
            // The image card is filled white and shown at 20% opacity.
            itemView.standing_image_card.alpha = 0.2f

            itemView.star_image.setImageBitmap(starIcon)
            val starBg = itemView.star_container.background as GradientDrawable
            starBg.setColor(themer.secondaryColor)

            themer.styleGreyTexts(listOf(itemView.star_text), listOf())
            // The star label is a fixed string, shown whenever onBindViewHolder makes the star
            // container visible.
            itemView.star_text.text = "Speaker"
            // LinkMovementMethod is what lets the mention and link spans added during binding
            // respond to taps.
            itemView.top_description.movementMethod = LinkMovementMethod.getInstance()
        }


        fun bindPosition(position: Int) {

        }



        // Requires a non-null postId and a feature stored under it in settings; either null makes
        // the !! throw.
        fun showVoteBar() {
            val forum = ForumLayoutSettings(settings.getFeature(postId!!)!!.featureConfig)

            itemView.bottom_separator.visibility = View.VISIBLE
            itemView.bottom_bar.visibility = View.VISIBLE
            itemView.upvote.visibility = View.VISIBLE


            // The downvote button is shown only when the forum layout settings allow it; upvote
            // and count are always shown here.
            if (forum.showDownvote()) {
                itemView.downvote.visibility = View.VISIBLE
            } else {
                itemView.downvote.visibility = View.GONE
            }

            itemView.upvote_count.visibility = View.VISIBLE
        }
    }

    /**
     * Upvotes go through a CommentVoteSource, and downvotes through a CommentFeature built the
     * same way; both are keyed by postId.
     */
    private fun createUpvoteStore(context: Context, level: Level, postId: String): VoteRepository {
        return CommentVoteSource(context, level, postId)
    }

    private fun createDownvoteStore(context: Context, level: Level, postId: String): LikableVoter {
        return CommentFeature(context, level, postId)
    }

    /**
     * Every visible field is set on each bind, because a recycled holder still shows the previous
     * comment's values.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = comments[position]

        holder.itemView.source_image_profile.visibility = View.VISIBLE

        if (showVotes) {
            holder.showVoteBar()

            // The count becomes text and a spoken description; for example, an upvoteCount of 3
            // gives "3" and "3 Up Votes".
            val countText = comment.upvoteCount.toString()
            holder.itemView.upvote_count.text = countText
            if (StringUtils.hasText(countText)) {
                holder.itemView.upvote_count.contentDescription = "$countText Up Votes"
            } else {
                holder.itemView.upvote_count.contentDescription = ""
            }

        } else {
            holder.hideVoteBar()
        }
        holder.bindPosition(position)

        // PrettyTime renders createdAt relative to now in the resolved locale.
        holder.itemView.created_time.text = timeFormatter.format(comment.createdAt)
        // Cards with no comment text hide the description entirely.
        if (StringUtils.hasText(comment.text)) {

            holder.itemView.top_description.visibility = View.VISIBLE

            val message = SpannableString(comment.text)
            // BufferType.SPANNABLE makes the TextView hold a Spannable, so the cast below succeeds
            // and spans added afterwards appear on screen.
            holder.itemView.top_description.setText(message, TextView.BufferType.SPANNABLE)

            val mSpannable = holder.itemView.top_description.text as Spannable

            // Mention ranges come from the model; setSpan throws IndexOutOfBoundsException if a
            // range falls outside the text.
            for (mention in comment.mentions) {
                mSpannable.setSpan(UserMentionSpan(context, level, themer, mention), mention.startIndex, mention.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Every WEB_URL match in the text becomes a LinkClickableSpan holding the exact
            // matched substring.
            val matcher = PatternsCompat.WEB_URL.matcher(mSpannable)

            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()

                val url = mSpannable.subSequence(start, end)
                mSpannable.setSpan(LinkClickableSpan(context, level, themer, url.toString()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            }
        } else {
            holder.itemView.top_description.visibility = View.GONE
        }

        holder.itemView.source_name.text = comment.name
        // Assigned on every bind so the click listeners act on the comment now displayed.
        holder.comment = comment

        val user = comment.user

        holder.bindStanding(user.standing)

        // The comment's resource avatar shows first, then AvatarLoader loads the user's photo with
        // the first name.
        holder.itemView.source_image_profile.setImageResource(comment.avatarResId)
        avatarLoader = AvatarLoader()
        avatarLoader!!.loadImage(holder.itemView.source_image_profile, user.photoUrl, user.firstName)

        // The star marks comments whose author is in highlightIfCommentedBy.
        if (highlightIfCommentedBy.containsUser(comment.user)) {
            holder.itemView.star_container.visibility = View.VISIBLE
        } else {
            holder.itemView.star_container.visibility = View.GONE
        }

        // Vote icons are set or reset on every bind, under the login guard, so a recycled holder
        // never keeps another comment's filled icons.
        LoginGuard.requireLogin(context, level, object : Action {
            override fun run() {
                if (postId != null) {
                    val upvoteStore = createUpvoteStore(context, level, postId)
                    val downvoteStore = createDownvoteStore(context, level, postId)
                    // A local record for this comment id means the user has voted in that
                    // direction, so the filled icon is shown.
                    val upvoteMaybe = upvoteStore.findById(comment.id)
                    if (upvoteMaybe != null) {
                        holder.showUpvoteFilled()
                    } else {
                        holder.resetUpvote()
                    }

                    val downvoteMaybe = downvoteStore.findById(comment.id)
                    if (downvoteMaybe != null) {
                        holder.showDownvoteFilled()
                    } else {
                        holder.resetDownvote()
                    }
                }
            }
        })
    }

    /**
     * The inflater is created lazily from the adapter's context on the first call.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }

        val view = inflater!!.inflate(R.layout.comment_card, parent, false)
        return CommentViewHolder(view)
    }

    /**
     * The item count is the size of the comments list passed in.
     */
    override fun getItemCount(): Int {
        return comments.size
    }
}
