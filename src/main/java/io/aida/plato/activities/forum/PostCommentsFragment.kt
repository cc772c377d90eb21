/*
 * Shows one post with its comment thread, lets a logged-in user post a comment, and toggles the
 * user's up and down vote on the post. onCreate reads the post JSON, item type, identity and
 * feature id from the arguments and picks a data source by type. initViews tints the icons and
 * builds the time formatter and localiser, initData wires the comment box and vote buttons, and
 * onContentShown binds the post card and fetches the comments. After each vote the post field is
 * replaced with the server's copy and the card is rebound, while vote state is kept in local
 * stores looked up by post.id2. PostEvents are broadcast on the default EventBus after comments
 * and votes, and incoming comment events are passed to the adapter.
 */
package io.aida.plato.activities.forum

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.util.PatternsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.linkedin.android.spyglass.suggestions.SuggestionsResult
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
import com.linkedin.android.spyglass.tokenization.QueryToken
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.squareup.picasso.Picasso
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.cards.CardElement
import io.aida.plato.components.lists.UserMentionSpan
import io.aida.plato.components.lists.LinkClickableSpan
import io.aida.plato.activities.posts.CommentsAdapter
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.models.AppNotification
import io.aida.plato.models.Blog
import io.aida.plato.models.Comment
import io.aida.plato.models.ItemRecord
import io.aida.plato.models.ItemReference
import io.aida.plato.models.Post
import io.aida.plato.models.Presentation
import io.aida.plato.models.CommentList
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.BlogInteractions
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.SocialItemFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.NotificationInteractions
import io.aida.plato.repository2.PostFeature
import io.aida.plato.repository2.PostSource
import io.aida.plato.repository2.PostVoteSource
import io.aida.plato.repository2.PresentationInteractionRepository
import io.aida.plato.repository2.TimelineRepository
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.forum_post_comments.*
import kotlinx.android.synthetic.main.socialview_layout_user.view.*
import java.util.ArrayList
import java.util.Arrays

/**
 * Implements the three Spyglass callbacks so comment_edit can drive the mention flow:
 * onQueryReceived starts a user search, onReceiveSuggestionsResult fills suggestions_list, and
 * displaySuggestions and isDisplayingSuggestions control that list's visibility.
 */
class PostCommentsFragment : StarterFragment(), QueryTokenReceiver,
        SuggestionsResultListener,
        SuggestionsVisibilityManager {

    override fun getLayoutResId() = R.layout.forum_post_comments

    /**
     * Read from the "votable" argument, defaulting to false, and only passed on to
     * CommentsAdapter.
     */
    private var votable = false
    /**
     * Item type from the arguments. It selects the data source in onCreate, decides whether
     * mentions are enabled and sent, and tags the PostEvent posted after a comment.
     */
    private var type: String? = null
    private var commentIcon: Bitmap? = null
    /**
     * Plain and filled vote icons are tinted in initViews; the show* helpers swap between them, so
     * they only display correctly once initViews has run.
     */
    private var upvoteIcon: Bitmap? = null
    private var downvoteIcon: Bitmap? = null
    private var upvoteFilledIcon: Bitmap? = null
    private var downvoteFilledIcon: Bitmap? = null
    /**
     * Built in initViews with the level's locale; bindPost dereferences it with !!, so binding a
     * post before initViews throws.
     */
    private var timeFormatter: org.ocpsoft.prettytime.PrettyTime? = null
    /**
     * Assigned in onCreate only for the four handled item types; for any other type it stays null
     * and the !! in loadComments and in comment posting throws.
     */
    private var dataSource: SocialItemFeature? = null
    /**
     * Parsed from the "post" argument in onCreate, then replaced by bindPost and by the server
     * response of every successful vote change.
     */
    private var post: Post? = null
    /**
     * Created anew on every successful comment fetch; until the first fetch it is null and onEvent
     * drops incoming comments.
     */
    private var commentsAdapter: CommentsAdapter? = null
    val avatarLoader = AvatarLoader()
    private var featureId: String? = null
    /**
     * Key of the item whose comments are fetched and posted to, taken from the "identity"
     * argument.
     */
    private var identity: String? = null

    // A zero count is shown as an empty label
    private fun formatCount(count: Int?): String {
        // Null and zero both map to the empty string, so 5 gives "5" while null or 0 gives "".
        return if (count == null || count == 0) "" else count.toString()
    }

    /**
     * Called from onContentShown and again after a comment is posted; each successful fetch
     * replaces the whole list through showComments.
     */
    private fun loadComments() {

        list!!.visibility = View.GONE
        overlay!!.visibility = View.VISIBLE
        overlay_progress!!.spin()

        // The list stays hidden until a fetch succeeds. onFailure hides the overlay and shows an
        // error.
        dataSource!!.fetchItem(identity!!,
                object : LoadCallback<CommentList>() {
                    override fun onSuccess(data: CommentList) {
                        // The callback can arrive after the view is gone, when the synthetic view
                        // references are null, so view work is skipped then.
                        if (isViewReady()) {
                            list!!.visibility = View.VISIBLE
                            overlay!!.visibility = View.GONE
                            showComments(data)
                        }
                    }

                    override fun onFailure(errors: List<String>) {
                        if (isViewReady()) {
                            overlay!!.visibility = View.GONE
                            ToastUtils.showInfoToast(activity, "Loading comments failed")
                        }
                    }
                })
    }

    /**
     * Helper for the local store of the user's downvotes, scoped to the current post's feature
     * selection id; context!! throws if the fragment is no longer attached.
     */
    private fun buildDownvoteHelper(context: Context?, level: Level): PostFeature {
        return PostFeature(context!!, level, (post as Post).getFeatureSelectionId())
    }

    /**
     * Helper for the local store of the user's upvotes, built the same way; both helpers read the
     * post field, so post must be set first.
     */
    private fun buildUpvoteHelper(context: Context?, level: Level): PostVoteSource {

        return PostVoteSource(context!!, level, (post as Post).getFeatureSelectionId())
    }

    private fun bindPostDetails(post: Post) {

        // The image is shown only when a URL is present; resetPostCard hides it beforehand, so a
        // post without an image does not keep a previous one.
        if (StringUtils.isNotEmpty(post.imageUrl)) {
            content_image!!.visibility = View.VISIBLE
            loadContentImage(post.imageUrl!!)
        }

        // The comment count label is taken from memberCount and is empty for zero, in which case
        // its content description is cleared as well.
        val comments = formatCount(post.memberCount)
        comments_count!!.text = comments

        if (StringUtils.isNotEmpty(comments)) {
            comments_count!!.contentDescription = "$comments Comments"
        } else {
            comments_count!!.contentDescription = ""
        }

        val upvotes = post.getNetVotes().toString()
        upvote_count!!.text = upvotes

        if (StringUtils.isNotEmpty(upvotes)) {
            upvote_count!!.contentDescription = "$upvotes Up Votes"
        } else {
            upvote_count!!.contentDescription = ""
        }

        // Vote icons are set here only for a logged-in user, by checking the local stores for this
        // post's id2; a local record shows the filled icon and none shows the idle one.
        LoginGuard.ifLoggedIn(activity, level, object : Action {
            override fun perform() {

                val upvote = buildUpvoteHelper(activity, level).findById(post.id2) as ItemReference?
                if (upvote != null) {
                    showUpvoteFilled()
                } else {
                    showUpvoteIdle()
                }
                val downvote = buildDownvoteHelper(activity, level).findById(post.id2) as ItemRecord?
                if (downvote != null) {
                    showDownvoteFilled()
                } else {
                    showDownvoteIdle()
                }
            }
        })
    }

    private fun loadContentImage(imageUrl: String){

        // Picasso shows the placeholder drawable until the image at the URL has loaded into
        // content_image.
        val builder = Picasso.get().load(imageUrl)
        builder.placeholder(R.drawable.image_loading_placeholder)

        builder.into(content_image)
    }

    private fun showComments(comments: CommentList) {

        // The label uses the list size, so a list of 3 comments shows "3 comments".
        comments_label!!.text = "${comments.size} comments"

        // Layout Managers:
        val layoutManager = LinearLayoutManager(activity)

        // A new adapter gets the fetched comments, the feature id and the votable flag;
        // featureId!! requires the "feature_id" argument to have been given.
        commentsAdapter = CommentsAdapter(requireActivity(), level, comments, featureId!!, votable, UserList())

        list!!.layoutManager = layoutManager
        list!!.setHasFixedSize(true)
        // Attach the adapter to the recyclerview to populate items
        list!!.adapter = wrapAdapter(commentsAdapter!!)
    }

    /**
     * Reset must come first: resetPostCard restores default visibilities and bindPost then shows
     * or hides the parts according to the post. Runs on content shown and after each vote.
     */
    private fun refreshPostViews() {
        resetPostCard()
        bindPost(post!!)
    }

    /**
     * Called by Spyglass, by onReceiveSuggestionsResult with whether any results exist, and after
     * a suggestion is picked.
     */
    override fun displaySuggestions(display: Boolean) {

        if (display) {
            suggestions_list.visibility = View.VISIBLE
        } else {
            suggestions_list.visibility = View.GONE

        }
    }

    fun resetPostCard() {

        forum_post_card!!.visibility = View.VISIBLE
        content_image!!.visibility = View.GONE
        bottom_separator!!.visibility = View.GONE
        top_description!!.visibility = View.VISIBLE
        // LinkMovementMethod is what makes the clickable mention and link spans added in bindPost
        // react to taps.
        top_description!!.movementMethod = LinkMovementMethod.getInstance()
    }


    override fun isDisplayingSuggestions(): Boolean {
        // No separate flag is kept; the list's visibility is the state.
        return suggestions_list.visibility == View.VISIBLE
    }

    override fun initData() {

        // The posting spinner stays hidden until a comment is sent.
        posting_progress!!.visibility = View.GONE

        val userFeaturesDb = level.createDatabase(requireActivity()).userFeatures()

        // featureId must name a feature stored for this level, or the !! throws here.
        val userFeature = userFeaturesDb.getFeature(featureId!!)!!
        // The feature's stored config decides whether the downvote button is shown at all.
        val formLayoutSettings = ForumLayoutSettings(userFeature.featureConfig)
        if (formLayoutSettings.showDownvote()) {
            downvote!!.visibility = View.VISIBLE
        } else {
            downvote!!.visibility = View.GONE
        }

        // Mentions are only offered when commenting on posts
        if (type == Post.itemType()) {
            // Mentions start at '@' or '#', but onQueryReceived only searches for '@', so '#'
            // tokens never produce suggestions.
            comment_edit.setTokenizer(WordTokenizer(
                    WordTokenizerConfig.Builder().setExplicitChars("@#").build())
            )
            comment_edit.setSuggestionsVisibilityManager(this)
            comment_edit.setQueryTokenReceiver(this)
        }


        // Only IME_ACTION_DONE sends the comment; returning false afterwards leaves the action to
        // the default handling as well.
        comment_edit!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    val commentEditText = comment_edit!!
                    val message = commentEditText.text.toString()

                    // Empty text gives a warning and the event is consumed without contacting the
                    // server.
                    if (StringUtils.isEmpty(message)) {
                        ToastUtils.showWarningToast(activity, localiser!!.getString("comment.message.validation"))
                        return true
                    }

                    // For non-post types the array stays empty, but it is still sent with the
                    // comment.
                    val mentionsJSONArray = JsonArrayBuilder()
                    if (type == Post.itemType()) {

                        val mentionsText = comment_edit.mentionsText
                        // Each User mention becomes an object with its character offsets in the
                        // edited text and the user id; a mention spanning characters 3 to 8 gives
                        // start 3, end 8.
                        for (span in mentionsText.mentionSpans) {
                            // Mentions that are not User objects are left out of the array.
                            if (span.mention is User) {
                                val spanStart = comment_edit.editableText.getSpanStart(span)
                                val spanEnd = comment_edit.editableText.getSpanEnd(span)


                                val mentionJSONObject = JsonBuilder()
                                mentionJSONObject.putInt("start", spanStart)
                                mentionJSONObject.putInt("end", spanEnd)

                                mentionJSONObject.putString("user_id", (span.mention as User).id)
                                mentionsJSONArray.add(mentionJSONObject.build())
                            }
                        }
                    }

                    posting_progress!!.visibility = View.VISIBLE
                    posting_progress!!.spin()
                    dataSource!!.postComment(identity!!,
                            message,
                            mentionsJSONArray.build(),
                            object : LoadCallback<String>() {
                                // On success the box is cleared and the comment list is fetched
                                // again, then the server's response data is broadcast as a
                                // PostEvent tagged with this fragment's type.
                                override fun onSuccess(data: String) {
                                    if (isViewReady()) {
                                        posting_progress!!.visibility = View.GONE
                                        comment_edit!!.setText("")

                                        // Reload comments:
                                        loadComments()

                                        EventBus.getDefault().post(PostEvent(data, type!!))
                                        ToastUtils.showSuccessToast(activity, localiser!!.getString("comment.message.success"))
                                    }
                                }

                                override fun onFailure(error: List<String>) {
                                    if (isViewReady()) posting_progress!!.visibility = View.GONE
                                    ToastUtils.showErrorToast(activity, localiser!!.getString("comment.message.error"))
                                }
                            }
                    )


                }

                return false
            }
        })

        // The toggle runs inside the action given to LoginGuard.requireLogin.
        upvote!!.setOnClickListener {

            LoginGuard.requireLogin(activity, level, object : Action {
                override fun perform() {

                    // Local record of this user's upvote on this post, built from the user id and
                    // the post's id2; it is saved or deleted once the server confirms.
                    val builder = JsonBuilder()
                    builder.putString("user_id", CurrentUser.getUserId(requireActivity(), level))
                    builder.putString("item_id", post!!.id2)
                    val json = builder.build()
                    val itemReference = ItemReference(json)

                    val upvoteHelper = buildUpvoteHelper(activity, level)
                    val downvoteHelper = buildDownvoteHelper(activity, level)

                    // Whether to cast or remove the vote is decided by the local store, not by the
                    // server.
                    if (upvoteHelper.findById(post!!.id2) == null) {

                        // The filled icon is shown at once and the button dimmed to half alpha
                        // while the request runs; alpha returns to 1 when it ends.
                        showUpvoteFilled()

                        upvote!!.alpha = .5f
                        upvoteHelper.upvote(post!!,
                                object : LoadCallback<String>() {
                                    override fun onSuccess(data: String) {
                                        if (isViewReady()) upvote!!.alpha = 1.0f

                                        // After the upvote is recorded, any local downvote for the
                                        // same post is deleted, so after a successful upvote the
                                        // local stores do not hold both votes for this post.
                                        upvoteHelper.saveLocalWithFlag(itemReference, true)
                                        val unvote = downvoteHelper.findById((post as Post).id2) as ItemRecord?
                                        if (unvote != null) {
                                            downvoteHelper.deleteItem(unvote)
                                        }

                                        if (isViewReady()) {
                                            showDownvoteIdle()
                                            showUpvoteFilled()
                                        }


                                        // The response is parsed as the updated post and replaces
                                        // the post field, so the rebound card shows the server's
                                        // vote and comment counts.
                                        val dataJSONObject = JsonParser.parseObject(data)

                                        post = Post(dataJSONObject)

                                        if (isViewReady()) refreshPostViews()
                                        // The broadcast event carries the response data and is
                                        // tagged with the updated post's subtitle.
                                        EventBus.getDefault().post(PostEvent(data, post!!.subtitle))


                                    }

                                    // Failure restores the idle icon that was shown optimistically
                                    // before the request.
                                    override fun onFailure(error: List<String>) {
                                        upvote!!.alpha = 1.0f
                                        ToastUtils.showErrorToast(activity, "Up Vote failed")
                                        showUpvoteIdle()
                                    }
                                }
                        )

                    } else {
                        // Removal changes no icon up front; the idle icon is shown only once the
                        // server confirms.
                        upvote!!.alpha = .5f
                        upvoteHelper.removeUpvote(post!!,
                                object : LoadCallback<String>() {
                                    override fun onSuccess(data: String) {
                                        if (isViewReady()) upvote!!.alpha = 1.0f
                                        // The local upvote record is deleted only after the server
                                        // accepted the removal.
                                        upvoteHelper.deleteItem(itemReference)
                                        if (isViewReady()) showUpvoteIdle()

                                        val dataJSONObject = JsonParser.parseObject(data)

                                        post = Post(dataJSONObject)

                                        if (isViewReady()) refreshPostViews()

                                        EventBus.getDefault().post(PostEvent(data, post!!.subtitle))
                                    }

                                    override fun onFailure(error: List<String>) {
                                        if (isViewReady()) upvote!!.alpha = 1.0f
                                        ToastUtils.showErrorToast(activity, "Post Removing Up Vote failed")
                                    }
                                }
                        )

                    }

                }


            })


        }

        // Mirrors the upvote handler with the roles of the two helpers and icons swapped.
        downvote!!.setOnClickListener {

            LoginGuard.requireLogin(activity, level, object : Action {
                override fun perform() {

                    val builder = JsonBuilder()
                    builder.putString("user_id", CurrentUser.getUserId(requireActivity(), level))
                    builder.putString("item_id", post!!.id2)
                    val json = builder.build()
                    val itemRecord = ItemRecord(json)

                    val downvoteHelper = buildDownvoteHelper(activity, level)
                    val upvoteHelper = buildUpvoteHelper(activity, level)

                    // No local downvote for this post means a new downvote is cast; otherwise the
                    // existing one is removed.
                    if (downvoteHelper.findById(post!!.id2) == null) {
                        showDownvoteFilled()

                        downvote!!.alpha = .5f
                        downvoteHelper.downvote(post!!,
                                object : LoadCallback<String>() {
                                    override fun onSuccess(data: String) {
                                        if (isViewReady()) downvote!!.alpha = 1.0f
                                        // After the downvote is recorded, any local upvote for the
                                        // same post is deleted and both icons are set to match.
                                        downvoteHelper.saveLocalWithFlag(itemRecord, true)
                                        val unvote = upvoteHelper.findById(post!!.id2) as ItemReference?
                                        if (unvote != null) {
                                            upvoteHelper.deleteItem(unvote)
                                        }

                                        if (isViewReady()) {
                                            showUpvoteIdle()
                                            showDownvoteFilled()
                                        }


                                        // As for upvotes, the response replaces the post field and
                                        // the card is rebound from it.
                                        val dataJSONObject = JsonParser.parseObject(data)

                                        post = Post(dataJSONObject)

                                        if (isViewReady()) refreshPostViews()
                                        EventBus.getDefault().post(PostEvent(data, post!!.subtitle))
                                    }

                                    // Failure restores the idle downvote icon shown before the
                                    // request.
                                    override fun onFailure(error: List<String>) {
                                        downvote!!.alpha = 1.0f
                                        ToastUtils.showErrorToast(activity, "Down Vote failed")
                                        showDownvoteIdle()
                                    }
                                }
                        )

                    } else {
                        downvote!!.alpha = .5f
                        // Removal waits for the server before deleting the local record and
                        // showing the idle icon.
                        downvoteHelper.removeDownvote(post!!,
                                object : LoadCallback<String>() {
                                    override fun onSuccess(data: String) {
                                        if (isViewReady()) downvote!!.alpha = 1.0f
                                        downvoteHelper.deleteItem(itemRecord)
                                        if (isViewReady()) showDownvoteIdle()

                                        val dataJSONObject = JsonParser.parseObject(data)

                                        post = Post(dataJSONObject)

                                        if (isViewReady()) refreshPostViews()

                                        EventBus.getDefault().post(PostEvent(data, post!!.subtitle))
                                    }

                                    override fun onFailure(error: List<String>) {
                                        if (isViewReady()) downvote!!.alpha = 1.0f
                                        ToastUtils.showErrorToast(activity, "Post Removing Down Vote failed")
                                    }
                                }
                        )

                    }
                }
            })


        }



        // A logged-out user gets a disabled comment box whose hint asks them to log in.
        if (!CurrentUser.isLoggedIn(requireActivity(), level)) {

            comment_edit!!.isEnabled = false
            comment_edit!!.hint = localiser!!.getString("comment.message.login_to_post")
        }

    }

    fun showDownvoteFilled() {
        downvote!!.setImageBitmap(downvoteFilledIcon)
    }

    /**
     * Besides tinting icons, this creates the localiser and timeFormatter that initData, refresh
     * and bindPost dereference with !!.
     */
    override fun initViews() {

        commentIcon = ImageUtils.tintedBitmap(requireActivity(), R.drawable.comments, themer.accentColor())
        comment!!.setImageBitmap(commentIcon)
        upvoteIcon = ImageUtils.tintedBitmap(requireActivity(), R.drawable.upvote, themer.accentColor())
        downvoteIcon = ImageUtils.tintedBitmap(requireActivity(), R.drawable.downvote, themer.accentColor())
        upvoteFilledIcon = ImageUtils.tintedBitmap(requireActivity(), R.drawable.upvote_filled, themer.accentColor())
        downvoteFilledIcon = ImageUtils.tintedBitmap(requireActivity(), R.drawable.downvote_filled, themer.accentColor())

        // The dot uses the link colour while all vote and comment icons use the accent colour.
        val presentationIcon = ImageUtils.tintedBitmap(requireActivity(), R.drawable.circle_selected, themer.linkColor())

        upvote!!.setImageBitmap(upvoteIcon)
        downvote!!.setImageBitmap(downvoteIcon)
        dot!!.setImageBitmap(presentationIcon)

        val formatter = org.ocpsoft.prettytime.PrettyTime()
        formatter.setLocale(AppConfig.resolveLocale(requireActivity(), level))
        timeFormatter = formatter

        localiser = LocalizedStringProvider(requireActivity(), level)

        list!!.isNestedScrollingEnabled = false

        content_image?.recycle()
    }

    fun showDownvoteIdle() {
        downvote!!.setImageBitmap(downvoteIcon)
    }

    /**
     * Fills the card from the post and stores it; the author name goes into top_description with
     * clickable mention and link spans.
     */
    @SuppressLint("SetTextI18n")
    fun bindPost(timelineItem: Post) {

        created_time!!.text = timeFormatter!!.format(timelineItem.createdAt2)

        if (StringUtils.isNotEmpty(timelineItem.authorName)) {
            top_description!!.visibility = View.VISIBLE
            top_description!!.text = timelineItem.authorName

            // Setting the text as SPANNABLE lets the TextView's own text be cast to Spannable
            // below, so spans added to it show without setting the text again.
            top_description!!.setText(SpannableString(timelineItem.authorName),
                    TextView.BufferType.SPANNABLE)


            val text = top_description!!.text as Spannable
            // Each entity mention's start and end indexes are applied to the author name text, so
            // they must lie within that text or setSpan throws.
            for (item in timelineItem.getEntityMentions()) {

                val mention = UserMentionSpan(requireActivity(), level, themer, item)
                text.setSpan(mention, item.startIndex, item.endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }


            // Make web links in the description clickable
            val m = PatternsCompat.WEB_URL.matcher(text)
            // Every web URL match in the same text gets a LinkClickableSpan over exactly the
            // matched range.
            while (m.find()) {
                val start = m.start()
                val end = m.end()
                val subText = text.subSequence(start, end)
                text.setSpan(LinkClickableSpan(requireActivity(), level, themer, subText.toString()),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


            }

        } else {
            top_description!!.visibility = View.GONE
        }

        // The title row is hidden when the post has no title.
        if (StringUtils.isNotEmpty(timelineItem.getTitle())) {
            title_text!!.visibility = View.VISIBLE
            title_text!!.text = timelineItem.getTitle()
        } else {
            title_text!!.visibility = View.GONE
        }

        source_name!!.text = timelineItem.title2

        // The post is stored before bindPostDetails so the vote helpers built there use this
        // post's feature selection id.
        post = timelineItem

        bindPostDetails(timelineItem)
    }

    fun showUpvoteIdle() {
        upvote!!.setImageBitmap(upvoteIcon)
    }

    /**
     * Applies theme colours to the card, edit box, spinner and separator, and sets the normal
     * comment hint.
     */
    override fun refresh() {

        themer.styleGradientCard(requireView())

        themer.applySecondaryBackground(edit_container!!)

        themer.applyBackgroundTexts(Arrays.asList((comment_edit as TextView?)!!))


        posting_progress!!.setBarColor(themer.linkColor())


        comment_edit!!.hint = localiser!!.getString("comment.labels.comments_hint")

        bottom_separator!!.setBackgroundColor(themer.linkColor())


        // The four text views of the post card are styled together with the card itself.
        themer.styleCardAll(forum_post_card!!, Arrays.asList(source_name!!,
                created_time!!,
                top_description!!,
                comments_count!!), ArrayList())



    }

    fun showUpvoteFilled() {
        upvote!!.setImageBitmap(upvoteFilledIcon)
    }

    /**
     * Requires arguments: "type", a non-null "post" JSON string, "identity", "feature_id" and
     * "votable"; missing arguments or post JSON throw at the !!.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val args = arguments
        type = args!!.getString("type")

        val postJSON = args.getString("post")!!
        val postJSONObject = JsonParser.parseObject(postJSON)
        post = Post(postJSONObject)
        identity = args.getString("identity")
        featureId = args.getString("feature_id")
        votable = args.getBoolean("votable", false)

        if (type == Post.itemType()) {
            val timelineDataSource = TimelineRepository(requireActivity(), featureId!!, level)
        }

        // Picks the data source by item type: posts, notifications, presentations and blogs each
        // have their own, and the three besides notifications need featureId.
        if (type == Post.itemType()) {
            dataSource = PostSource(requireActivity(), level, featureId!!)
        } else if (type == AppNotification.itemType()) {
            dataSource = NotificationInteractions(requireActivity(), level)
        } else if (type == Presentation.itemType()) {
            dataSource = PresentationInteractionRepository(requireActivity(), level, featureId!!)
        } else if (type == Blog.itemType()) {
            dataSource = BlogInteractions(requireActivity(), level, featureId!!)
        }


    }

    override fun initViews2() {

        // Ends the base fragment's progress display once the second view setup step runs.
        fadeOutProgress()
    }

    override fun onDestroyView() {

        // This undoes the EventBus.getDefault().register(this) call made in onViewCreated.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * The card is rebound before the comments are fetched, so the post is visible while the list
     * loads.
     */
    override fun onContentShown() {
        refreshPostViews()
        loadComments()
    }


    /**
     * EventBus calls this for every PostEvent posted on the default bus while registered; only
     * comment-type events are parsed and passed to the adapter, all others are ignored.
     */
    fun onEvent(event: PostEvent) {

        val comment = if (event.type == Comment.itemType()) Comment(JsonParser.parseObject(event.data)) else null

        if (commentsAdapter != null && comment != null) {
            commentsAdapter!!.updateItem(comment)
        }

    }

    /**
     * Spyglass calls this when a token is typed; it returns the bucket names at once while the
     * results arrive later through the callback.
     */
    override fun onQueryReceived(queryToken: QueryToken): List<String> {

        val explicitChar = queryToken.getExplicitChar()

        if (explicitChar == '@') {
            val buckets = listOf("users")

            userService.searchUsersRemote(queryToken.getTokenString(), object : IndexedCallback<UserList>() {

                // Each result page is wrapped with its query token and handed to
                // onReceiveSuggestionsResult under the "users" bucket.
                override fun onSuccess(page: Int, data: UserList) {
                    val suggestionsResult = SuggestionsResult(queryToken, data)
                    onReceiveSuggestionsResult(suggestionsResult, "users")

                }

                // A failed search leaves the current suggestions as they are.
                override fun onFailure(page: Int, errors: List<String>) {
                }
            })

            return buckets
        }

        // Any explicit char other than '@' gets the "unknown" bucket and no search.
        return listOf("unknown")
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        EventBus.getDefault().register(this)
    }

    /**
     * Rebuilds the layout manager and adapter on every result, so only the latest page is listed.
     */
    override fun onReceiveSuggestionsResult(result: SuggestionsResult, bucket: String) {
        var suggestions = result.getSuggestions()
        val clear = Source.fromList(suggestions, 0)

        // The layout manager is reversed, so the first suggestion sits at the bottom of the list.
        suggestions_list.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, true)

        val adapter = Adapter.Builder(this)
        adapter.addSource(clear)

        // Each row shows the user's name and avatar; a tap inserts that user as a mention, hides
        // the list and returns focus to the comment box.
        val avatarCardDefinition = CardElement<Suggestible>(requireActivity(), R.layout.socialview_layout_user, 0,
                onBind = { holder, position ->
                    themer.styleCardAll(holder.itemView, listOf(holder.itemView.profile_name), listOf())
                    holder.itemView.sep.setBackgroundColor(
                            ImageUtils.withAlpha(themer.linkColor(), .10f))
                },

                onClick = { page, holder, element ->

                    comment_edit.insertMention(element.data!! as User)

                    displaySuggestions(false)

                    comment_edit.requestFocus()

                },

                data = { view, holder, user ->
                    holder.itemView.profile_name.text = user.getSuggestiblePrimaryText()

                    avatarLoader.loadImage(holder.itemView.profile_image, (user as User).photoUrl, user.firstName)
                })

        adapter.addPresenter(avatarCardDefinition)

        adapter.into(suggestions_list)


        // An empty result hides the suggestions list and any result shows it.
        this.displaySuggestions(suggestions.size > 0)

    }
}
