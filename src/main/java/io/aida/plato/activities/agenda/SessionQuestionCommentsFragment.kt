/*
 * Shows one question-like item with its comments, and lets the user post a comment and up- or
 * downvote the item. onCreate reads the arguments and picks likableService from the item type;
 * initViews loads the tinted icons; initData wires the editor and vote buttons; onContentShown
 * binds the item card and fetches the comments. Local vote records in two vote repositories decide
 * whether a tap adds or removes a vote. Each successful vote replaces item with the server's JSON,
 * rebinds the card and posts a PostEvent on EventBus. The fragment registers on the bus in
 * onViewCreated and unregisters in onDestroyView, and onEvent uses that link to update comments in
 * the adapter.
 */
package io.aida.plato.activities.agenda

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.posts.CommentsAdapter
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.models.Blog
import io.aida.plato.models.AppNotification
import io.aida.plato.models.Comment
import io.aida.plato.models.ItemRecord
import io.aida.plato.models.ItemReference
import io.aida.plato.models.Post
import io.aida.plato.models.Presentation
import io.aida.plato.models.Question
import io.aida.plato.models.Session
import io.aida.plato.models.CommentList
import io.aida.plato.app.R
import io.aida.plato.repository2.BlogInteractions
import io.aida.plato.repository2.SocialItemFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.NotificationInteractions
import io.aida.plato.repository2.PostSource
import io.aida.plato.repository2.PresentationInteractionRepository
import io.aida.plato.repository2.QuestionCommentFeature
import io.aida.plato.repository2.QuestionVoteFeature
import io.aida.plato.repository2.SessionQuestionVoteRepository
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import kotlinx.android.synthetic.main.session_question_comments.*
import org.ocpsoft.prettytime.PrettyTime

class SessionQuestionCommentsFragment : StarterFragment() {
    /**
     * Replaced by the server's JSON after every successful vote, and reassigned by bindItem, so it
     * always holds the last bound question.
     */
    private lateinit var item: Question
    private lateinit var session: Session
    private lateinit var identity: String
    private lateinit var featureId: String
    /**
     * Stays null until the first comment load succeeds; onEvent skips updates while it is null.
     */
    private var postsAdapter: CommentsAdapter? = null
    private lateinit var likableService: SocialItemFeature
    private lateinit var prettyTime: PrettyTime
    /**
     * The five icons are loaded once in initViews and swapped in by the show* methods, so they
     * must exist before any vote state is drawn.
     */
    private var commentIcon: Bitmap? = null
    private var upvoteIcon: Bitmap? = null
    private var downvoteIcon: Bitmap? = null
    private var upvoteFilledIcon: Bitmap? = null
    private var downvoteFilledIcon: Bitmap? = null
    private lateinit var type: String
    private val imageLoader: agency.tango.android.avatarview.loader.ImageLoaderBase = AvatarLoader()

    override fun getLayoutResId(): Int
        = R.layout.session_question_comments

    private fun formatCount(count: Int?): String {
        // Zero becomes an empty string so no count is shown; for example 0 gives "" and 12 gives
        // "12".
        return if (count != null && count == 0) "" else count.toString()
    }
    /**
     * Comes from the "votable" argument and is passed on to CommentsAdapter.
     */
    private var votable: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must contain type, session_question, session, identity and feature_id; the
        // !! on each read throws if one is absent.
        val extras = arguments!!
        type = extras.getString("type")!!
        item = Question(JsonParser.parseObject(extras.getString("session_question")!!))
        session = Session(JsonParser.parseObject(extras.getString("session")!!))
        identity = extras.getString("identity")!!
        featureId = extras.getString("feature_id")!!
        votable = extras.getBoolean("votable", false)
        // Pick the comment service that matches the kind of item being shown
        if (type == "QUESTION") {
            // type must match one of the five branches; otherwise likableService stays unset and
            // its first use in initData or loadComments throws.
            likableService = QuestionCommentFeature(
                requireActivity(),
                level,
                featureId,
                item.sessionIdentity
            )
        } else if (type == Post.typeName()) {
            likableService = PostSource(requireActivity(), level, featureId)
        } else if (type == AppNotification.HELPER.typeName()) {
            likableService = NotificationInteractions(requireActivity(), level)
        } else if (type == Presentation.typeName()) {
            likableService =
                PresentationInteractionRepository(requireActivity(), level, featureId)
        } else if (type == Blog.typeName()) {
            likableService =
                BlogInteractions(requireActivity(), level, featureId)
        }
    }

    override fun initData() {
        // The progress bar starts hidden and is shown only while a comment is being posted.
        posting_progress.visibility = View.GONE
        comment_edit.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val comment = comment_edit.text.toString()
                // An empty comment is rejected locally, and returning true consumes the action so
                // nothing is sent.
                if (StringUtils.isEmpty(comment)) {
                    ToastUtils.showWarningToast(
                        requireActivity(),
                        localiser.getString("comment.message.validation")
                    )
                    return@OnEditorActionListener true
                }

                posting_progress.visibility = View.VISIBLE
                posting_progress.spin()
                // Posts the text against identity with a null third argument; the callback below
                // handles the reply.
                likableService.postComment(
                    identity,
                    comment,
                    null, object : LoadCallback<String>() {
                        override fun onFailure(errorMessages: List<String>?) {
                            if (isViewReady()) posting_progress.visibility = View.GONE
                            ToastUtils.showInfoToast(
                                requireActivity(),
                                localiser.getString("comment.message.error")
                            )
                        }

                        override fun onSuccess(data: String) {
                            // The reply can arrive after the view is gone, so the success path
                            // stops early instead of touching destroyed views.
                            if (!isViewReady()) {
                                return
                            }
                            posting_progress.visibility = View.GONE
                            comment_edit.setText("")
                            // Reloads the whole list so the new comment appears with the server's
                            // data.
                            loadComments()
                            // Tells other subscribers about the new comment, tagged with this
                            // fragment's item type.
                            de.greenrobot.event.EventBus.getDefault()
                                .post(PostEvent(data, type))
                            ToastUtils.showErrorToast(
                                requireActivity(),
                                localiser.getString("comment.message.success")
                            )
                        }

                    })
            }
            // Returning false leaves the IME action unconsumed, so the system's default handling
            // for the key still runs after posting starts.
            false
        })

        upvote.setOnClickListener {
            // The whole vote flow is handed to LoginGuard.requireLogin as an Action.
            LoginGuard.requireLogin(requireActivity(), level, Action {

                // This reference, keyed by the current user id and item.id2, is the local record
                // that is saved or deleted once the server confirms.
                val itemReference = JsonBuilder()
                    .put("user_id", CurrentUser.getUserId(requireActivity(), level))
                    .put("item_id", item.id2)
                    .build()
                    .let {
                        ItemReference(it)
                    }

                // Both repositories are rebuilt on each tap with the current featureId and session
                // identity, because an upvote must also clear any local downvote.
                val repository = createUpvoteService(requireActivity(), level)
                val downvoteRepository = createDownvoteService(requireActivity(), level)
                // No local upvote record means this tap adds a vote; an existing record means it
                // removes one.
                if (repository.findById(item.id2) == null) {
                    // The filled icon is shown before the server answers, and the half alpha marks
                    // the request as pending; failure restores the idle icon.
                    showUpvoted()
                    upvote.alpha = 0.5f
                    repository.addVote(item, object : LoadCallback<String>() {
                        override fun onSuccess(data: String) {
                            if (isViewReady()) upvote.alpha = 1.0f
                            repository.saveLocalWithFlag(
                                itemReference,
                                true
                            )
                            // After a confirmed upvote, any local downvote record for the same
                            // item is dropped, so at most one of the two records exists per item.
                            downvoteRepository.findById(item.id2)?.let { itemRecord ->
                                downvoteRepository.deleteItem(itemRecord)
                            }
                            if (isViewReady()) {
                                showDownvoteIdle()
                                showUpvoted()
                            }
                            // The server replies with the updated question JSON, so counts such as
                            // netVotes come from the server and not from local arithmetic.
                            item = Question(
                                JsonParser.parseObject(
                                    data
                                )
                            )
                            if (isViewReady()) rebindItem()
                            // The event uses item.subtitle as its type; this fragment's own
                            // onEvent acts only when that type equals Comment.typeName().
                            val event =
                                PostEvent(data, item.subtitle)
                            de.greenrobot.event.EventBus.getDefault().post(event)
                        }

                        override fun onFailure(errorMessages: List<String>?) {
                            upvote.alpha = 1.0f
                            ToastUtils.showInfoToast(
                                requireActivity(),
                                "Up Vote failed"
                            )
                            showUpvoteIdle()
                        }
                    })
                } else {
                    upvote.alpha = 0.5f
                    repository.removeVote(item, object : LoadCallback<String>() {
                        override fun onSuccess(data: String) {
                            upvote.alpha = 1.0f
                            // Deletes the local record that was saved when the vote was added, so
                            // the next tap adds a vote again.
                            repository.deleteItem(itemReference)
                            showUpvoteIdle()
                            item = Question(
                                JsonParser.parseObject(
                                    data
                                )
                            )
                            rebindItem()
                            val event =
                                PostEvent(data, item.subtitle)
                            de.greenrobot.event.EventBus.getDefault().post(event)
                        }

                        override fun onFailure(errorMessages: List<String>?) {
                            upvote.alpha = 1.0f
                            ToastUtils.showInfoToast(
                                requireActivity(),
                                "Post Removing Up Vote failed"
                            )
                        }
                    })
                }
            })
        }
        downvote.setOnClickListener {
            LoginGuard.requireLogin(requireActivity(), level, Action {
                // Mirrors the upvote flow with the roles of the two repositories swapped; the
                // local record here is an ItemRecord built from the same two fields.
                val itemRecord = JsonBuilder()
                    .put("user_id", CurrentUser.getUserId(requireActivity(), level))
                    .put("item_id", item.id2)
                    .build()
                    .let {
                        ItemRecord(it)
                    }

                val repository = createDownvoteService(requireActivity(), level)
                val upvoteRepository = createUpvoteService(requireActivity(), level)
                // Same decision as for upvotes: no local downvote record means add, an existing
                // record means remove.
                if (repository.findById(item.id2) == null) {
                    showDownvoted()
                    downvote.alpha = 0.5f
                    repository.addVote(item, object : LoadCallback<String>() {
                        override fun onSuccess(data: String) {
                            downvote.alpha = 1.0f
                            repository.saveLocalWithFlag(
                                itemRecord,
                                true
                            )
                            // A confirmed downvote clears any local upvote record, keeping the two
                            // states exclusive.
                            upvoteRepository.findById(item.id2)?.let {
                                upvoteRepository.deleteItem(it)
                            }
                            showUpvoteIdle()
                            showDownvoted()
                            item = Question(
                                JsonParser.parseObject(
                                    data
                                )
                            )
                            rebindItem()
                            val event =
                                PostEvent(data, item.subtitle)
                            de.greenrobot.event.EventBus.getDefault().post(event)
                        }

                        override fun onFailure(errorMessages: List<String>?) {
                            downvote.alpha = 1.0f
                            ToastUtils.showInfoToast(requireActivity(), "Down Vote failed")
                            showDownvoteIdle()
                        }

                    })
                } else {
                    downvote.alpha = 0.5f
                    repository.removeVote(item, object : LoadCallback<String>() {
                        override fun onSuccess(data: String) {
                            downvote.alpha = 1.0f
                            repository.deleteItem(itemRecord)
                            showDownvoteIdle()
                            item = Question(
                                JsonParser.parseObject(
                                    data
                                )
                            )
                            rebindItem()
                            val event =
                                PostEvent(data, item.subtitle)
                            de.greenrobot.event.EventBus.getDefault().post(event)
                        }

                        override fun onFailure(errorMessages: List<String>?) {
                            downvote.alpha = 1.0f
                            ToastUtils.showInfoToast(
                                requireActivity(),
                                "Post Removing Down Vote failed"
                            )
                        }
                    })
                }
            })
        }

        val currentUser = CurrentUser
        // Signed-out users can still read comments, but the input is disabled and its hint asks
        // them to log in.
        if (!currentUser.isLoggedIn(requireActivity(), level)) {
            comment_edit.isEnabled = false
            comment_edit.hint = localiser.getString("comment.message.login_to_post")
        }
    }


    /**
     * This repository serves as the downvote store throughout the class, scoped to featureId and
     * the question's session identity; each call returns a new instance.
     */
    private fun createDownvoteService(context: Context, level: Level): SessionQuestionVoteRepository {
        return SessionQuestionVoteRepository(
            context,
            level,
            featureId,
            item.sessionIdentity
        )
    }

    /**
     * The upvote counterpart, built with the same scope arguments as the downvote store.
     */
    private fun createUpvoteService(context: Context, level: Level): QuestionVoteFeature {
        return QuestionVoteFeature(
            context,
            level,
            featureId,
            item.sessionIdentity
        )
    }

    /**
     * The list is hidden behind the overlay until the fetch succeeds. A failure hides the overlay
     * and shows an error toast.
     */
    private fun loadComments() {
        list.visibility = View.GONE
        overlay.visibility = View.VISIBLE
        overlay_progress.spin()
        // Fetches the comment list for identity through whichever service onCreate picked; this
        // runs when the content is first shown and after each successful post.
        likableService.fetchItem(identity, object : LoadCallback<CommentList>() {
            override fun onFailure(errorMessages: List<String>?) {
                if (isViewReady()) {
                    overlay.visibility = View.GONE
                    ToastUtils.showInfoToast(requireActivity(), "Loading comments failed")
                }
            }
            override fun onSuccess(data: CommentList) {
                if (isViewReady()) {
                    list.visibility = View.VISIBLE
                    overlay.visibility = View.GONE
                    displayComments(data)
                }
            }
        })
    }

    override fun initViews() {
        // Every icon is tinted with the theme's accent color, so the filled and idle variants
        // differ only in shape.
        commentIcon =
            ImageUtils.loadBitmap(requireActivity(), R.drawable.comments, themer.accentColor())
        comment.setImageBitmap(commentIcon)
        upvoteIcon =
            ImageUtils.loadBitmap(requireActivity(), R.drawable.upvote, themer.accentColor())
        downvoteIcon =
            ImageUtils.loadBitmap(requireActivity(), R.drawable.downvote, themer.accentColor())
        upvoteFilledIcon =
            ImageUtils.loadBitmap(requireActivity(), R.drawable.upvote_filled, themer.accentColor())
        downvoteFilledIcon = ImageUtils.loadBitmap(
            requireActivity(),
            R.drawable.downvote_filled,
            themer.accentColor()
        )
        upvote.setImageBitmap(upvoteIcon)
        downvote.setImageBitmap(downvoteIcon)
        prettyTime = PrettyTime()
        // Sets the locale used for the relative "created" time shown in bindItem.
        prettyTime.setLocale(AppConfig.resolveLocale(requireActivity(), level))
        localiser = LocalizedStringProvider(requireActivity(), level)
        // With nested scrolling off, the list scrolls together with the surrounding layout.
        list.isNestedScrollingEnabled = false
    }

    override fun refresh() {
        // Applies theme colors and labels; this does not touch item data.
        themer.styleGradientCard(background)
        themer.applySecondaryBackground(edit_container)
        themer.applyBackgroundTexts(
            listOf(
                comment_edit
            )
        )
        posting_progress.setBarColor(themer.linkColor())
        comment_edit.hint = localiser.getString("comment.labels.comments_hint")
        bottom_separator.setBackgroundColor(themer.linkColor())
        val postCard = forum_post_card

        themer.styleCardAll(
            postCard,
            listOf(name, created_time, top_description, comments_count),
            ArrayList()
        )


    }

    override fun onContentShown() {
        // The card is bound first from the argument data, and then the comments are fetched
        // asynchronously.
        rebindItem()
        loadComments()
    }

    override fun initViews2() {
        fadeOutProgress()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is needed for onEvent to receive PostEvents; it pairs with the unregister
        // in onDestroyView.
        de.greenrobot.event.EventBus.getDefault().register(this)
    }

    private fun displayComments(comments: CommentList) {
        // Builds the label from the list size, for example 3 comments gives "3 comments".
        comments_label.text = comments.count().toString() + " comments"
        val layoutManager = LinearLayoutManager(activity)
        val adapater = CommentsAdapter(
            requireActivity(),
            level,
            comments,
            featureId,
            votable,
            session.speakers
        )
        // The adapter is kept so onEvent can update single comments without a reload.
        postsAdapter = adapater
        list.run {
            // A new layout manager and adapter are created on every load, which replaces the
            // previous list contents entirely.
            this.layoutManager = layoutManager
            setHasFixedSize(true)
            adapter = wrapAdapter(adapater)
        }

    }

    private fun rebindItem() {
        showPostCard()
        bindItem(item)
    }

    fun showPostCard() {
        run {
            forum_post_card.visibility = View.VISIBLE
            bottom_separator.visibility = View.GONE
            top_description.visibility = View.VISIBLE
        }
    }

    fun bindItem(timelineItem: Question) {
        // Formats createdAt2 as a relative time with the locale set in initViews.
        created_time.text = prettyTime.format(timelineItem.createdAt2)

        // The author line is hidden when the name is empty, so no blank row appears.
        if (StringUtils.isNotEmpty(timelineItem.authorName)) {
            top_description.visibility = View.VISIBLE
            top_description.text = timelineItem.authorName
        } else {
            top_description.visibility = View.GONE
        }

        name.text = timelineItem.title2
        // item is assigned before bindCountsAndVotes runs, so that method's reads of item.user
        // belong to the question being bound.
        item = timelineItem
        bindCountsAndVotes(timelineItem)
    }

    private fun bindCountsAndVotes(question: Question) {
        imageLoader.loadImage(
            source_image_profile,
            item.user.photoUrl,
            item.user.firstName
        )

        // For example commentCount 4 gives the text "4" and the description "4 Comments", while 0
        // gives empty text and an empty description.
        val commentCount = formatCount(question.commentCount)
        comments_count.text = commentCount
        if (StringUtils.isNotEmpty(commentCount)) {
            comments_count.contentDescription = "$commentCount Comments"
        } else {
            comments_count.contentDescription = ""
        }

        // The number shown is netVotes, and its accessibility text reads for example "4 Up Votes".
        val upvoteCount = question.netVotes.toString()
        upvote_count.text = upvoteCount
        if (StringUtils.isNotEmpty(upvoteCount)) {
            upvote_count.contentDescription = "$upvoteCount Up Votes"
        } else {
            upvote_count.contentDescription = ""
        }

        // Vote icons come only from local records and are set only for signed-in users; otherwise
        // they keep whatever icon they showed before.
        LoginGuard.ifLoggedIn(requireActivity(), level, Action {
            val upvoteId = createUpvoteService(requireActivity(), level).findById(question.id2)
            if (upvoteId != null) {
                showUpvoted()
            } else {
                showUpvoteIdle()
            }

            val downvoteId = createDownvoteService(requireActivity(), level).findById(question.id2)
            if (downvoteId != null) {
                showDownvoted()
            } else {
                showDownvoteIdle()
            }
        })


    }

    fun showUpvoted() {
        upvote.setImageBitmap(upvoteFilledIcon)
    }

    fun showUpvoteIdle() {
        upvote.setImageBitmap(upvoteIcon)
    }


    fun showDownvoted() {
        downvote.setImageBitmap(downvoteFilledIcon)
    }

    fun showDownvoteIdle() {
        downvote.setImageBitmap(downvoteIcon)

    }

    override fun onDestroyView() {
        // Unregistering here keeps the bus from calling onEvent on a fragment whose views are
        // gone.
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Called by EventBus for each posted PostEvent; only events whose type is Comment.typeName()
     * are parsed as a Comment.
     */
    fun onEvent(event: PostEvent) {
        val comment: Comment? = if (event.type == Comment.typeName()) {
            Comment(JsonParser.parseObject(event.data))
        } else {
            null
        }

        // Updates require both a loaded adapter and a comment event, so vote events and events
        // that arrive before the first load are ignored.
        if (postsAdapter != null && comment != null) {
            postsAdapter!!.updateItem(comment)
        }
    }
}
