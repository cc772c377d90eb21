/*
 * Shows one forum post as a card and handles what the user can do with it: upvote, downvote, open
 * comments, browse by category, and an edit/delete sheet for the author or an admin. The
 * constructor reads the feature's layout settings, tints the icons once and wires every listener,
 * and bind must then run before any listener fires, since they all read the post stored by bind.
 * Votes are kept in two local stores keyed by the post id, PostVoteSource for upvotes and
 * PostFeature for downvotes. bindDetails reads both stores to choose filled or outline icons, and
 * the vote handlers update them when the server answers, then post a PostEvent on EventBus.
 */
package io.aida.plato.activities.forum

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.util.PatternsCompat
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.activities.posts.PostDeletedEvent
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.FitImageView
import io.aida.plato.components.lists.LinkClickableSpan
import io.aida.plato.components.lists.UserMentionSpan
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.ItemRecord
import io.aida.plato.models.ItemReference
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.Post
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PostFeature
import io.aida.plato.repository2.PostManager
import io.aida.plato.repository2.PostVoteSource
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import org.ocpsoft.prettytime.PrettyTime

/**
 * When clickable is true, a tap anywhere on the card opens the comments and a long press opens the
 * options sheet; otherwise only the content image opens the comments. A null bottomSheet means a
 * long press never shows a menu.
 */
class ForumPostViewHolder(view: View, private val level: Level, private val context: Context,
                          val featureId: String,
                          
                          private val themer: ColorTheme,
                          clickable: Boolean,
                          private val bottomSheet: BottomSheetLayout?) : ViewHolderBase(view), View.OnClickListener, View.OnLongClickListener {

    /**
     * Set by bind and read by every click handler and store factory, so a tap before the first
     * bind throws UninitializedPropertyAccessException.
     */
    lateinit var item: Post
    private val appModel: PlatoApp
    /**
     * All five vote and comment bitmaps are tinted once per holder with the accent color, so a
     * vote toggle only swaps the bitmap on a recycled view.
     */
    private val commentIcon: Bitmap
    private val upvoteIcon: Bitmap
    private val downvoteIcon: Bitmap
    private val upvoteFilledIcon: Bitmap
    private val downvoteFilledIcon: Bitmap
    /**
     * Formats creation times as relative text in the locale that AppConfig resolves for this
     * level.
     */
    private val prettyTime: PrettyTime
    private val itemStore: LocalizedStringProvider

    init {
        val database = level.createDatabase(context)
        appModel = database.getApp()
        // The !! throws during construction if the app database has no feature with this id.
        val feature = appModel.getFeature(featureId)!!
        val layoutSettings: ForumLayoutSettings = ForumLayoutSettings(feature.featureConfig)
        this.commentIcon = ImageUtils.tintedBitmap(context, R.drawable.comments, themer.getAccentColor())
        itemView.findViewById<AspectImageView>(ResourceIds.comment).setImageBitmap(this.commentIcon)
        this.upvoteIcon = ImageUtils.tintedBitmap(context, R.drawable.upvote, themer.getAccentColor())
        this.downvoteIcon = ImageUtils.tintedBitmap(context, R.drawable.downvote, themer.getAccentColor())
        this.upvoteFilledIcon = ImageUtils.tintedBitmap(context, R.drawable.upvote_filled, themer.getAccentColor())
        this.downvoteFilledIcon = ImageUtils.tintedBitmap(context, R.drawable.downvote_filled, themer.getAccentColor())
        val dotIcon = ImageUtils.tintedBitmap(context, R.drawable.circle_selected, themer.getLinkColor())
        itemView.findViewById<AspectImageView>(ResourceIds.upvote).setImageBitmap(this.upvoteIcon)
        itemView.findViewById<AspectImageView>(ResourceIds.downvote).setImageBitmap(this.downvoteIcon)
        itemView.findViewById<ImageView>(ResourceIds.dot).setImageBitmap(dotIcon)
        val prettyTimeInstance = PrettyTime()
        val locale = AppConfig.resolveLocale(context, level)
        prettyTimeInstance.setLocale(locale)
        this.prettyTime = prettyTimeInstance
        this.itemStore = LocalizedStringProvider(context, level)
        // The clickable flag decides which views get the comment-opening listener (see the class
        // comment); the long-press menu is attached only in the clickable case.
        if (clickable) {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        } else {
            itemView.findViewById<FitImageView>(ResourceIds.content_image).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    openComments()
                }
            })
        }
        // The feature config decides whether the downvote button shows at all; upvote is always
        // visible.
        if (layoutSettings.showDownvote()) {
            itemView.findViewById<AspectImageView>(ResourceIds.downvote).setVisibility(View.VISIBLE)
        } else {
            itemView.findViewById<AspectImageView>(ResourceIds.downvote).setVisibility(View.GONE)
        }
        itemView.findViewById<AspectImageView>(ResourceIds.comment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openComments()
            }
        })
        itemView.findViewById<AspectImageView>(ResourceIds.upvote).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The vote logic is handed to LoginGuard.requireLogin as an Action instead of
                // running directly in onClick.
                LoginGuard.requireLogin(context, level, object : Action {
                    override fun run() {
                        // The user_id/item_id JSON becomes the ItemReference that is saved locally
                        // after a successful upvote or deleted after a successful removal.
                        val jsonBuilder = JsonBuilder()
                        jsonBuilder.put("user_id", CurrentUser.getUserId(context, level))
                        jsonBuilder.put("item_id", item.getId2())
                        val voteJson = jsonBuilder.build()
                        val itemReference = ItemReference(voteJson)
                        val postVotes = createPostFavorites(context, level)
                        val postDownvotes = createPostVotes(context, level)
                        // A local upvote record decides the action. For example, the first tap
                        // finds none and sends upvote; after it succeeds, the next tap finds the
                        // saved record and sends removeUpvote.
                        if (postVotes.findById(item.getId2()) == null) {
                            // Show the vote right away; it is reverted if the request fails
                            showUpvoted()
                            // Half alpha marks the request as pending, and both callbacks set it
                            // back to 1.0.
                            itemView.findViewById<AspectImageView>(ResourceIds.upvote).setAlpha(0.5f)
                            postVotes.upvote(item, object : LoadCallback<String>() {
                                override fun onFailure(list: List<String>) {
                                    itemView.findViewById<AspectImageView>(ResourceIds.upvote).setAlpha(1.0f)
                                    ToastUtils.showInfoToast(context, "Up Vote failed")
                                    resetUpvote()
                                }

                                override fun onSuccess(data: String) {
                                    itemView.findViewById<AspectImageView>(ResourceIds.upvote).setAlpha(1.0f)
                                    // Saving the record lets the next tap and the next bind see
                                    // the upvote. Any downvote record is then deleted and the
                                    // downvote icon reset, so a post never shows both votes at
                                    // once.
                                    postVotes.saveLocalWithFlag(itemReference, true)
                                    val itemRecord = postDownvotes.findById(item.getId2()) as ItemRecord?
                                    if (itemRecord != null) {
                                        postDownvotes.deleteItem(itemRecord)
                                    }
                                    resetDownvote()
                                    showUpvoted()
                                    // PostEvent carries the server response and the post's
                                    // subtitle to EventBus subscribers.
                                    EventBus.getDefault().post(PostEvent(data, item.getSubtitle()))
                                }
                            })
                        } else {
                            // Removal is not optimistic: the filled icon stays until success, and
                            // on failure it stays filled.
                            itemView.findViewById<AspectImageView>(ResourceIds.upvote).setAlpha(0.5f)
                            postVotes.removeUpvote(item, object : LoadCallback<String>() {
                                override fun onFailure(list: List<String>) {
                                    itemView.findViewById<AspectImageView>(ResourceIds.upvote).setAlpha(1.0f)
                                    ToastUtils.showInfoToast(context, "Post Removing Up Vote failed")
                                }

                                override fun onSuccess(data: String) {
                                    itemView.findViewById<AspectImageView>(ResourceIds.upvote).setAlpha(1.0f)
                                    postVotes.deleteItem(itemReference)
                                    resetUpvote()
                                    EventBus.getDefault().post(PostEvent(data, item.getSubtitle()))
                                }
                            })
                        }
                    }
                })
            }
        })
        // Mirrors the upvote handler with the stores swapped; here the local record is an
        // ItemRecord, kept in the PostFeature store.
        itemView.findViewById<AspectImageView>(ResourceIds.downvote).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                LoginGuard.requireLogin(context, level, object : Action {
                    override fun run() {
                        val jsonBuilder = JsonBuilder()
                        jsonBuilder.put("user_id", CurrentUser.getUserId(context, level))
                        jsonBuilder.put("item_id", item.getId2())
                        val voteJson = jsonBuilder.build()
                        val itemReference = ItemRecord(voteJson)
                        val postDownvotes = createPostVotes(context, level)
                        val postVotes = createPostFavorites(context, level)
                        // With no local downvote record the tap sends downvote; with one it sends
                        // removeDownvote.
                        if (postDownvotes.findById(item.getId2()) == null) {
                            // Show the vote right away; it is reverted if the request fails
                            showDownvoted()
                            itemView.findViewById<AspectImageView>(ResourceIds.downvote).setAlpha(0.5f)
                            postDownvotes.downvote(item, object : LoadCallback<String>() {
                                override fun onFailure(list: List<String>) {
                                    itemView.findViewById<AspectImageView>(ResourceIds.downvote).setAlpha(1.0f)
                                    ToastUtils.showInfoToast(context, "Down Vote failed")
                                    resetDownvote()
                                }

                                override fun onSuccess(data: String) {
                                    itemView.findViewById<AspectImageView>(ResourceIds.downvote).setAlpha(1.0f)
                                    postDownvotes.saveLocalWithFlag(itemReference, true)
                                    // A successful downvote deletes any upvote record and resets
                                    // that icon, so the two votes stay exclusive.
                                    val itemFavorite = postVotes.findById(item.getId2()) as ItemReference?
                                    if (itemFavorite != null) {
                                        postVotes.deleteItem(itemFavorite)
                                    }
                                    resetUpvote()
                                    showDownvoted()
                                    EventBus.getDefault().post(PostEvent(data, item.getSubtitle()))
                                }
                            })
                        } else {
                            itemView.findViewById<AspectImageView>(ResourceIds.downvote).setAlpha(0.5f)
                            postDownvotes.removeDownvote(item, object : LoadCallback<String>() {
                                override fun onFailure(list: List<String>) {
                                    itemView.findViewById<AspectImageView>(ResourceIds.downvote).setAlpha(1.0f)
                                    ToastUtils.showInfoToast(context, "Post Removing Down Vote failed")
                                }

                                override fun onSuccess(data: String) {
                                    itemView.findViewById<AspectImageView>(ResourceIds.downvote).setAlpha(1.0f)
                                    postDownvotes.deleteItem(itemReference)
                                    resetDownvote()
                                    EventBus.getDefault().post(PostEvent(data, item.getSubtitle()))
                                }
                            })
                        }
                    }
                })
            }
        })
        // Opens ForumPostsModalActivity filtered to the post's first category, passed as its
        // toString value; nothing happens when the post has no first category.
        itemView.findViewById<TextView>(ResourceIds.category).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val firstCategory = item.getFirstCategory()
                if (firstCategory != null) {
                    val intent = Intent(context, ForumPostsModalActivity::class.java)
                    val intentBuilder = IntentBuilder(intent)
                    intentBuilder.putLevel(level)
                    intentBuilder.putString("feature_id", featureId)
                    intentBuilder.putString("category", firstCategory.toString())
                    intentBuilder.build()
                    context.startActivity(intent)
                }
            }
        })
        // Same as the category link, but it filters by the second category.
        itemView.findViewById<TextView>(ResourceIds.sub_category).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val secondCategory = item.getSecondCategory()
                if (secondCategory != null) {
                    val intent = Intent(context, ForumPostsModalActivity::class.java)
                    val intentBuilder = IntentBuilder(intent)
                    intentBuilder.putLevel(level)
                    intentBuilder.putString("feature_id", featureId)
                    intentBuilder.putString("category", secondCategory.toString())
                    intentBuilder.build()
                    context.startActivity(intent)
                }
            }
        })
        // Theme colors are applied once here, since the themer is fixed for the holder's life.
        applyTheme()
    }

    /**
     * Null or zero becomes an empty string so the label shows nothing. For example, null gives "",
     * 0 gives "", 3 gives "3".
     */
    private fun formatCount(count: Int?): String {
        return if (count != null && count != 0) count.toString() else ""
    }

    /**
     * Asks UserApi for the current user again on every call, with no caching in this class.
     */
    private fun loadUser(): User? {
        return UserApi(context, level).getCurrentUser()
    }

    /**
     * A new store instance is built on each call, scoped by the post's feature selection id rather
     * than the constructor's featureId.
     */
    private fun createPostVotes(context: Context, level: Level): PostFeature {
        return PostFeature(context, level, item.getFeatureSelectionId())
    }

    /**
     * Same scoping as createPostVotes; this store holds upvote records.
     */
    private fun createPostFavorites(context: Context, level: Level): PostVoteSource {
        return PostVoteSource(context, level, item.getFeatureSelectionId())
    }

    /**
     * Fills in the image, the counts and the vote icons for one post; bind calls it after storing
     * the item, because the store factories read item.
     */
    private fun bindDetails(post: Post) {
        showActions()
        if (StringUtils.isNotEmpty(post.getImageUrl())) {
            itemView.findViewById<FitImageView>(ResourceIds.content_image).setVisibility(View.VISIBLE)
            loadImage(post.getImageUrl()!!)
        } else {
            itemView.findViewById<FitImageView>(ResourceIds.content_image).setVisibility(View.GONE)
        }
        // The comment label uses getMemberCount. For example, 3 shows "3" with the description "3
        // Comments", while 0 shows an empty label and an empty description.
        val formatCount = formatCount(post.getMemberCount())
        itemView.findViewById<TextView>(ResourceIds.comments_count).setText(formatCount)
        if (StringUtils.isNotEmpty(formatCount)) {
            itemView.findViewById<TextView>(ResourceIds.comments_count).setContentDescription("$formatCount Comments")
        } else {
            itemView.findViewById<TextView>(ResourceIds.comments_count).setContentDescription("")
        }
        // Net votes skip formatCount, so a zero total is shown as "0" instead of being blanked.
        val netVotes = post.getNetVotes().toString()
        itemView.findViewById<TextView>(ResourceIds.upvote_count).setText(netVotes)
        if (StringUtils.isNotEmpty(netVotes)) {
            itemView.findViewById<TextView>(ResourceIds.upvote_count).setContentDescription("$netVotes Up Votes")
        } else {
            itemView.findViewById<TextView>(ResourceIds.upvote_count).setContentDescription("")
        }
        // Vote icons are set from the local stores, so a recycled holder shows this post's saved
        // votes, not those of the post it showed before.
        LoginGuard.ifLoggedIn(context, level, object : Action {
            override fun run() {
                // A post without an id is never looked up in the vote stores.
                if (post.getId2() != null) {
                    if (createPostFavorites(context, level).findById(post.getId2()) as ItemReference? != null) {
                        showUpvoted()
                    } else {
                        resetUpvote()
                    }
                    if (createPostVotes(context, level).findById(post.getId2()) as ItemRecord? != null) {
                        showDownvoted()
                    } else {
                        resetDownvote()
                    }
                }
            }
        })
    }

    /**
     * Hides the action bar, comment icon and comment count; showTextOnly hides the separator
     * itself before calling this.
     */
    private fun hideActions() {
        itemView.findViewById<LinearLayout>(ResourceIds.bottom_bar).setVisibility(View.GONE)
        itemView.findViewById<AspectImageView>(ResourceIds.comment).setVisibility(View.GONE)
        itemView.findViewById<TextView>(ResourceIds.comments_count).setVisibility(View.GONE)
    }

    /**
     * Passes the post id, the subtitle as "type", the serialized post, votable=true and the post's
     * feature selection id to the comments screen.
     */
    private fun openComments() {
        val intent = Intent(context, ForumCommentsModalActivity::class.java)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.putLevel(level)
        intentBuilder.putString("identity", item.getId2())
        intentBuilder.putString("type", item.getSubtitle())
        intentBuilder.putString("post", item.toString())
        intentBuilder.putBoolean("votable", true)
        intentBuilder.putString("feature_id", item.getFeatureSelectionId())
        intentBuilder.build()
        context.startActivity(intent)
    }

    /**
     * Picasso loads the image in the background and shows the loading placeholder until it
     * arrives.
     */
    private fun loadImage(url: String) {
        val load = Picasso.get().load(url)
        load.placeholder(R.drawable.image_loading_placeholder)
        load.into(itemView.findViewById<FitImageView>(ResourceIds.content_image))
    }

    /**
     * Undoes hideActions and also shows the separator; because bindDetails calls it, a bind after
     * showTextOnly brings the actions back.
     */
    private fun showActions() {
        itemView.findViewById<View>(ResourceIds.bottom_separator).setVisibility(View.VISIBLE)
        itemView.findViewById<LinearLayout>(ResourceIds.bottom_bar).setVisibility(View.VISIBLE)
        itemView.findViewById<AspectImageView>(ResourceIds.comment).setVisibility(View.VISIBLE)
        itemView.findViewById<TextView>(ResourceIds.comments_count).setVisibility(View.VISIBLE)
    }

    /**
     * The whole-card tap, wired only when clickable; it opens the comments just like the comment
     * icon.
     */
    override fun onClick(view: View) {
        openComments()
    }

    /**
     * Always returns true, so a long press is consumed even when no sheet appears.
     */
    override fun onLongClick(view: View): Boolean {
        LoginGuard.ifLoggedIn(context, level, object : Action {
            override fun run() {
                if (bottomSheet != null) {
                    // The sheet is offered only for items whose subtitle equals Post.typeName().
                    if (item.getSubtitle() == Post.typeName()) {
                        // Only the author or an admin may edit or delete a post
                        if (item.getUser().getId() == loadUser()!!.getId() || loadUser()!!.isAdmin()) {
                            // Each menu choice first dismisses the sheet if it is still showing,
                            // then acts on the chosen item.
                            val builder = MenuSheetView(context, MenuSheetView.MenuType.LIST, "", object : MenuSheetView.OnMenuItemClickListener {
                                override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                                    if (bottomSheet!!.isSheetShowing()) {
                                        bottomSheet!!.dismissSheet()
                                    }
                                    // Edit opens EditPostModalActivity with the serialized post
                                    // and its feature selection id.
                                    if (menuItem.getItemId() == R.id.edit_post) {
                                        val intent = Intent(context, EditPostModalActivity::class.java)
                                        val intentBuilder = IntentBuilder(intent)
                                        intentBuilder.putLevel(level)
                                        intentBuilder.putString("post", item.toString())
                                        intentBuilder.putString("feature_id", item.getFeatureSelectionId())
                                        intentBuilder.build()
                                        context.startActivity(intent)
                                    } else if (menuItem.getItemId() == R.id.delete_post) {
                                        // Delete asks for confirmation first; "no" only dismisses
                                        // the dialog.
                                        val builder = AlertDialog.Builder(context)
                                        builder.setMessage(itemStore.getString("timeline.message.confirm_delete"))
                                        builder.setPositiveButton(itemStore.getString("timeline.labels.yes"), object : DialogInterface.OnClickListener {
                                            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                                                // On success, PostDeletedEvent with the serialized
                                                // post goes out on EventBus, so screens that show
                                                // this post can react.
                                                PostManager(context, item.getFeatureSelectionId(), level).bookmarkPost(item, object : LoadCallback<Post>() {
                                                    override fun onFailure(list: List<String>) {
                                                        ToastUtils.showInfoToast(context, "Deleting Post Failed")
                                                    }

                                                    override fun onSuccess(data: Post) {
                                                        EventBus.getDefault().post(PostDeletedEvent(item.toString(), Post.typeName()))
                                                        ToastUtils.showErrorToast(context, "Post Deleted")
                                                    }
                                                })
                                            }
                                        })
                                        builder.setNegativeButton(itemStore.getString("timeline.labels.no"), object : DialogInterface.OnClickListener {
                                            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                                                dialogInterface.dismiss()
                                            }
                                        })
                                        builder.create().show()
                                    }
                                    return true
                                }
                            })
                            // The menu comes from post_options, and its titles are then
                            // overwritten: "Edit" is fixed text, while delete uses the localized
                            // timeline label.
                            builder.inflateMenu(R.menu.post_options)
                            val menu = builder.getMenu()
                            val editPostItem = menu.findItem(R.id.edit_post)
                            val deletePostItem = menu.findItem(R.id.delete_post)
                            editPostItem.setTitle("Edit")
                            deletePostItem.setTitle(itemStore.getString("timeline.labels.delete"))
                            bottomSheet!!.showWithSheetView(builder)
                        }
                    }
                }
            }
        })
        return true
    }

    /**
     * Shows the card with only its text: the image, the separator and the action bar are hidden,
     * and links in the description become tappable through LinkMovementMethod.
     */
    fun showTextOnly() {
        itemView.findViewById<LinearLayout>(ResourceIds.card).setVisibility(View.VISIBLE)
        itemView.findViewById<FitImageView>(ResourceIds.content_image).setVisibility(View.GONE)
        itemView.findViewById<View>(ResourceIds.bottom_separator).setVisibility(View.GONE)
        itemView.findViewById<TextView>(ResourceIds.top_description).setVisibility(View.VISIBLE)
        itemView.findViewById<TextView>(ResourceIds.top_description).setMovementMethod(LinkMovementMethod.getInstance())
        hideActions()
    }

    /**
     * Vote icon state is only a bitmap swap; the stores, not the view, hold the real vote state.
     */
    fun showDownvoted() {
        itemView.findViewById<AspectImageView>(ResourceIds.downvote).setImageBitmap(this.downvoteFilledIcon)
    }

    /**
     * Fills the header, the body text and the title, then stores the post and hands it to
     * bindDetails.
     */
    fun bind(position: Int, timelineItem: Post) {
        // Shows the creation time as relative text in the holder's locale.
        itemView.findViewById<TextView>(ResourceIds.created_time).setText(this.prettyTime.format(timelineItem.getCreatedAt2()))
        val firstCategory = timelineItem.getFirstCategory()
        if (firstCategory != null) {
            itemView.findViewById<TextView>(ResourceIds.category).setText(firstCategory.name)
        }
        val secondCategory = timelineItem.getSecondCategory()
        if (secondCategory != null) {
            itemView.findViewById<TextView>(ResourceIds.sub_category).setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(ResourceIds.sub_category).setText(secondCategory.name)
        } else {
            itemView.findViewById<TextView>(ResourceIds.sub_category).setVisibility(View.GONE)
        }
        if (StringUtils.isNotEmpty(timelineItem.getAuthorName())) {
            itemView.findViewById<TextView>(ResourceIds.top_description).setVisibility(View.VISIBLE)
            // SPANNABLE buffer type makes getText return a Spannable, which the cast on the next
            // line depends on.
            itemView.findViewById<TextView>(ResourceIds.top_description).setText(SpannableString(timelineItem.getAuthorName()), TextView.BufferType.SPANNABLE)
            val text = itemView.findViewById<TextView>(ResourceIds.top_description).getText() as Spannable
            // Each mention range gets a UserMentionSpan over its start and end indices; exclusive
            // flags keep text typed at the edges outside the span.
            for (mentionRange in timelineItem.getEntityMentions()) {
                text.setSpan(UserMentionSpan(context, level, themer, mentionRange), mentionRange.getStartIndex(), mentionRange.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Make web URLs in the text clickable
            val matcher = PatternsCompat.WEB_URL.matcher(text)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                text.setSpan(LinkClickableSpan(context, level, themer, text.subSequence(start, end).toString()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            itemView.findViewById<TextView>(ResourceIds.top_description).setVisibility(View.GONE)
        }
        if (StringUtils.isNotEmpty(timelineItem.getTitle())) {
            itemView.findViewById<TextView>(ResourceIds.title_text).setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(ResourceIds.title_text).setText(timelineItem.getTitle())
        } else {
            itemView.findViewById<TextView>(ResourceIds.title_text).setVisibility(View.GONE)
        }
        // The source line shows getTitle2, set on every bind, even when it is empty.
        itemView.findViewById<TextView>(ResourceIds.source_name).setText(timelineItem.getTitle2())
        // The item must be assigned before bindDetails, because its store factories read
        // item.getFeatureSelectionId().
        this.item = timelineItem
        bindDetails(timelineItem)
    }

    /**
     * Restores the outline downvote bitmap; the vote handlers call it after a failed downvote, a
     * removal, or an opposite upvote.
     */
    fun resetDownvote() {
        itemView.findViewById<AspectImageView>(ResourceIds.downvote).setImageBitmap(this.downvoteIcon)
    }

    /**
     * Restores the outline upvote bitmap, with the same callers as resetDownvote but for upvotes.
     */
    fun resetUpvote() {
        itemView.findViewById<AspectImageView>(ResourceIds.upvote).setImageBitmap(this.upvoteIcon)
    }

    /**
     * Styles the card and its text views through the themer, then colors the category labels with
     * the accent color.
     */
    override fun applyTheme() {
        itemView.findViewById<View>(ResourceIds.bottom_separator).setBackgroundColor(themer.getLinkColor())
        themer.styleCardAll(itemView.findViewById<LinearLayout>(ResourceIds.card), listOf<TextView>(
                itemView.findViewById<TextView>(ResourceIds.source_name),
                itemView.findViewById<TextView>(ResourceIds.created_time),
                itemView.findViewById<TextView>(ResourceIds.top_description),
                itemView.findViewById<TextView>(ResourceIds.comments_count),
                itemView.findViewById<TextView>(ResourceIds.category),
                itemView.findViewById<TextView>(ResourceIds.sub_category)), arrayListOf())
        itemView.findViewById<TextView>(ResourceIds.category).setTextColor(themer.getAccentColor())
        // The subcategory uses the accent color at 0.6 alpha so it reads as secondary to the
        // category.
        itemView.findViewById<TextView>(ResourceIds.sub_category).setTextColor(ImageUtils.adjustAlpha(themer.getAccentColor(), 0.6f))
    }

    /**
     * Swaps in the filled upvote bitmap; it is called before the request as an optimistic display
     * and again on success.
     */
    fun showUpvoted() {
        itemView.findViewById<AspectImageView>(ResourceIds.upvote).setImageBitmap(upvoteFilledIcon)
    }
}
