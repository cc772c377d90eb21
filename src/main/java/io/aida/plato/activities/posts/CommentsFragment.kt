/*
 * Shows the comment thread for one item and lets the signed-in user post to it. onCreate reads the
 * fragment arguments and picks the SocialItemFeature that matches `type`. Every later fetch and
 * post goes through that one service. Comments load when the content is shown, and a post starts
 * when the keyboard's Done action fires. Post and notification types also get @-mention support:
 * typed queries are sent to a remote user search, and the results fill `suggestions_list`. The
 * fragment is on the EventBus only while its view exists, and comment events are forwarded to the
 * current adapter.
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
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
import de.greenrobot.event.EventBus
import io.aida.plato.CurrentUser
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.cards.CardElement
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.models.AppNotification
import io.aida.plato.models.Blog
import io.aida.plato.models.Comment
import io.aida.plato.models.GalleryItem
import io.aida.plato.models.Post
import io.aida.plato.models.Presentation
import io.aida.plato.models.CommentList
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.BlogInteractions
import io.aida.plato.repository2.GalleryItemSource
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.SocialItemFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.NotificationInteractions
import io.aida.plato.repository2.PostSource
import io.aida.plato.repository2.PresentationInteractionRepository
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import kotlinx.android.synthetic.main.post_comments.*
import kotlinx.android.synthetic.main.socialview_layout_user.view.*

class CommentsFragment : StarterFragment(), QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager {
    // Only onCreate assigns this, and only for the five types in its `when`; with any other type
    // the first load or post fails on an uninitialised lateinit.
    private lateinit var likableService: SocialItemFeature

    // Stays null until the first successful load, and each later load replaces it; onEvent checks
    // for null before using it.
    private var adapter: CommentsAdapter? = null

    private lateinit var type: String
    // Optional in the arguments, but onCreate dereferences it with `!!` for every type except
    // notifications.
    private var featureId: String? = null
    private lateinit var identity: String
    private var votable = false

    val imageLoader = AvatarLoader()

    // Hides the list and shows the spinner overlay; both callback paths undo this. The isViewReady
    // guard keeps late callbacks from touching the synthetic view references.
    private fun loadComments() {
        list.visibility = View.GONE
        overlay.visibility = View.VISIBLE
        overlay_progress.spin()

        likableService.fetchItem(identity,
                object : LoadCallback<CommentList>() {
                    override fun onSuccess(data: CommentList) {
                        if (isViewReady()) {
                            list.visibility = View.VISIBLE
                            overlay.visibility = View.GONE

                            // Builds a fresh adapter on every load, so a reload after posting
                            // replaces the whole list.
                            setupAdapter(data)
                        }
                    }

                    override fun onFailure(errors: List<String>) {
                        if (isViewReady()) {
                            list.visibility = View.VISIBLE
                            overlay.visibility = View.GONE

                            // On failure the list is shown again with whatever it held before,
                            // which is nothing on the first load.
                            Snackbar.make(requireView(), localiser.getString("comment.message.error"), Snackbar.LENGTH_LONG).show()
                        }
                    }
                }
        )
    }

    private fun setupAdapter(items: CommentList) {
        val layoutManager = LinearLayoutManager(activity)
        // The adapter gets an empty UserList; only the comments come from the fetch.
        adapter = CommentsAdapter(requireActivity(), getLevel(), items, featureId, votable, UserList())

        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
        // The RecyclerView gets the wrapped adapter, while the field keeps the unwrapped one so
        // onEvent can call updateItem on it.
        list.adapter = wrapAdapter(adapter!!)
    }

    override fun getLayoutResId(): Int {
        return R.layout.post_comments
    }

    // Only fades out the base progress; loading waits for onContentShown.
    override fun initViews2() {
        fadeOutProgress()
    }

    override fun onContentShown() {
        loadComments()
    }

    // The suggestions state is simply the list's visibility, which isDisplayingSuggestions reads
    // back.
    override fun displaySuggestions(display: Boolean) {
        if (display) {
            suggestions_list.visibility = View.VISIBLE
        } else {
            suggestions_list.visibility = View.GONE
        }
    }

    override fun isDisplayingSuggestions(): Boolean {
        return suggestions_list.visibility == View.VISIBLE
    }

    override fun initData() {
        posting_progress.visibility = View.GONE
        // Returns true, consuming the action, only when an empty message is rejected; every other
        // path, including one that starts a post, returns false.
        comment_edit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val message = comment_edit.text.toString()
                if (StringUtils.isEmpty(message)) {
                    ToastUtils.showWarningToast(activity, localiser.getString("comment.message.validation"))
                    return@setOnEditorActionListener true
                }

                // Collects the mentioned users with their positions in the text
                val mentionsArray = JsonArrayBuilder()
                // The same type check as initViews: only these types have a mention tokenizer, so
                // other types always send an empty mentions array.
                if (type == Post.COMPANION.TYPE || type == AppNotification.HELPER.TYPE) {
                    comment_edit.mentionsText.mentionSpans.forEach { mentionSpan ->
                        val mention = mentionSpan.mention
                        // Mentions that are not User objects are skipped and not sent.
                        if (mention is User) {
                            //User type mention
                            val start = comment_edit.editableText.getSpanStart(mentionSpan)
                            val end = comment_edit.editableText.getSpanEnd(mentionSpan)

                            val jsonMention = JsonBuilder()
                            jsonMention.putInt("start", start)
                            jsonMention.putInt("end", end)
                            jsonMention.putString("user_id", mention.getId())

                            mentionsArray.add(jsonMention.build())
                        }
                    }
                }

                posting_progress.visibility = View.VISIBLE
                posting_progress.spin()
                // Sends the raw text together with the mention offsets, which refer to positions
                // in that same text.
                likableService.postComment(identity, message, mentionsArray.build(), object : LoadCallback<String>() {
                    override fun onSuccess(data: String) {
                        if (isViewReady()) {
                            posting_progress.visibility = View.GONE
                            // Clears the input and then reloads the full thread from the server.
                            comment_edit.setText("")
                            loadComments()

                            // Carries the server's response string and this fragment's type. This
                            // fragment is registered too, but its onEvent only acts when the type
                            // equals Comment.TYPE.
                            EventBus.getDefault().post(PostEvent(data, type))

                            Snackbar.make(requireView(), localiser.getString("comment.message.success"), Snackbar.LENGTH_LONG).show()
                        }
                    }

                    override fun onFailure(errors: List<String>) {
                        if (isViewReady()) {
                            posting_progress.visibility = View.GONE

                            // Uses view?.let instead of requireView, so a missing view skips the
                            // snackbar rather than throwing.
                            view?.let {
                                Snackbar.make(it, localiser.getString("comment.message.error"), Snackbar.LENGTH_LONG).show()
                            }
                        }
                    }
                })
            }

            return@setOnEditorActionListener false
        }

        // Signed-out users get a disabled field with a login hint; the Done listener stays
        // attached but cannot fire while the field is disabled.
        if (!CurrentUser.isLoggedIn(requireActivity(), getLevel())) {
            comment_edit.setEnabled(false)
            comment_edit.setHint(localiser.getString("comment.message.login_to_post"))
        }
    }

    // '@' and '#' both start query tokens, but onQueryReceived only searches for '@'.
    override fun initViews() {
        if (type == Post.COMPANION.TYPE || type == AppNotification.HELPER.TYPE) {
            comment_edit.setTokenizer(WordTokenizer(WordTokenizerConfig.Builder().setExplicitChars("@#").build()))
            comment_edit.setSuggestionsVisibilityManager(this)
            comment_edit.setQueryTokenReceiver(this)
        }
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())

        themer.applyPrimaryCard(edit_container)
        themer.applyBackgroundTexts(listOf(comment_edit as TextView))
        posting_progress.setBarColor(themer.linkColor())
        comment_edit.setHint(localiser.getString("comment.labels.comments_hint"))
    }

    // `type` and `identity` are required; a missing argument fails at the `!!`.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments!!.run {
            type = getString("type")!!
            identity = getString("identity")!!
            featureId = getString("feature_id")
            votable = getBoolean("votable", false)
        }

        // Picks the interaction backend from the item type. Post, presentation, blog and gallery
        // sources also need featureId.
        when (type) {
            Post.COMPANION.TYPE -> likableService = PostSource(requireActivity(), getLevel(), featureId!!)
            AppNotification.HELPER.TYPE -> likableService = NotificationInteractions(requireActivity(), getLevel())
            Presentation.Companion.TYPE -> likableService = PresentationInteractionRepository(requireActivity(), getLevel(), featureId!!)
            Blog.COMPANION.TYPE -> likableService = BlogInteractions(requireActivity(), getLevel(), featureId!!)
            GalleryItem.companion.TYPE -> likableService = GalleryItemSource(requireActivity(), getLevel(), featureId!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registration is tied to the view lifecycle, so onEvent only runs while the synthetic
        // views and the adapter's list exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    // Only events whose type equals Comment.TYPE are parsed as a Comment from their JSON data; all
    // others are ignored.
    fun onEvent(postEvent: PostEvent) {
        var comment: Comment? = null
        if (postEvent.type == Comment.TYPE) {
            comment = Comment(JsonParser.parseObject(postEvent.data))
        }

        if (adapter != null && comment != null) {
            adapter?.updateItem(comment)
        }
    }

    // Returns the bucket name right away, while the search answers later through
    // onReceiveSuggestionsResult. A failed search is ignored and leaves the suggestions as they
    // were.
    override fun onQueryReceived(queryToken: QueryToken): List<String> {
        if (queryToken.explicitChar == '@') {
            val buckets = listOf("users")

            userService.searchUsersRemote(queryToken.tokenString, object : IndexedCallback<UserList>() {
                override fun onFailure(index: Int, errors: List<String>) { }

                override fun onSuccess(index: Int, data: UserList) {
                    // Results that arrive after the view is gone are dropped.
                    if (isViewReady()) {
                        val suggestionsResult = SuggestionsResult(queryToken, data)
                        onReceiveSuggestionsResult(suggestionsResult, "users")
                    }
                }
            })
            return buckets
        }

        // Non-'@' tokens, such as '#', get a placeholder bucket and never produce results.
        return listOf("unknown")
    }

    // Replaces the layout manager and adapter on every result rather than updating them, so each
    // search response redraws the whole list.
    override fun onReceiveSuggestionsResult(result: SuggestionsResult, bucket: String) {
        val suggestions = result.suggestions
        val pages = Source.fromList(suggestions, 0)

        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(requireActivity())
        suggestions_list.layoutManager = layoutManager

        Adapter.Builder(this).run {
            addSource(pages)
            addPresenter(CardElement<Suggestible>(
                    requireActivity(),
                    R.layout.socialview_layout_user,
                    0,
                    onBind = { holder, _ ->
                        with(holder.itemView) {
                            themer.styleCardAll(this, listOf(holder.itemView.profile_name), emptyList())
                            holder.itemView.sep.setBackgroundColor(ImageUtils.adjustAlpha(themer.linkColor(), 0.1f))
                        }
                    },
                    onClick = { _, _, element ->
                        comment_edit.insertMention(element.data!! as User)
                        displaySuggestions(false)
                        comment_edit.requestFocus()
                    },
                    data = { _, holder, user ->
                        holder.itemView.profile_name.text = user.getSuggestiblePrimaryText()
                        imageLoader.loadImage(holder.itemView.profile_image, (user as User).photoUrl, user.firstName)
                    }
            ))
            into(suggestions_list)
        }

        // An empty result, such as zero matching users, hides the list instead of showing it
        // empty.
        displaySuggestions(suggestions.size > 0)
    }
}
