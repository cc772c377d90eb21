/*
 * Shows one blog post in a card: title, cover image, author, relative time, HTML body in a
 * WebView, like and comment counts, a likers summary and an optional location. The post comes from
 * the cached feature list in initViews2, or from a single fetch in loadData when the list lacks
 * it, and every path ends in bindPostData. Click handlers set in initData open modal activities,
 * share the post or toggle the like through BlogInteractions. Each like change is posted on the
 * default EventBus as a PostEvent. onEvent rebinds any event for the same post, so this screen
 * stays in step with others while registered between onViewCreated and onDestroyView.
 */
package io.aida.plato.activities.blog

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Blog
import io.aida.plato.models.BlogList
import io.aida.plato.models.Chattable
import io.aida.plato.models.ItemEvent
import io.aida.plato.models.ItemViewRecord
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.BlogInteractions
import io.aida.plato.repository2.BlogRepository
import io.aida.plato.repository2.BlogsFeature
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.util.Action
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.ImageLoader
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Views are bound in initViews, listeners in initData and data in bindPostData. The base class
 * calls these hooks, and settings from onCreate must exist before initViews hides the disabled
 * buttons.
 */
class BlogPostFragment : LoadingRetryFragment() {

    private lateinit var likeButton: ImageView
    private lateinit var likeCount: TextView
    private lateinit var commentButton: ImageView
    private lateinit var shareButton: ImageView
    private lateinit var locationButton: ImageView
    private lateinit var locationContainer: View
    private lateinit var bottomSeparator: View
    private lateinit var locationTitle: TextView
    private lateinit var commentsCount: TextView
    lateinit var container: View
    lateinit var authorAvatar: AvatarView
    lateinit var coverImage: CoverImageView
    lateinit var authorName: TextView
    lateinit var timeView: TextView
    lateinit var titleView: TextView
    /**
     * Accent-tinted bitmaps from initViews; likeIcon and likeFilledIcon are swapped on likeButton
     * to show whether the user has liked the post.
     */
    private var likeIcon: Bitmap? = null
    private var commentIcon: Bitmap? = null
    private var likeFilledIcon: Bitmap? = null
    /**
     * Null until a load succeeds; bindPostData and every click handler dereference it with !!, so
     * they assume a post is already loaded.
     */
    var post: Blog? = null
    private lateinit var contentWebView: WebView
    private lateinit var dateFormatter: org.ocpsoft.prettytime.PrettyTime
    /**
     * Local like records keyed by post id2; a stored record is what marks the post as liked on
     * this device.
     */
    private lateinit var likesStore: BlogInteractions
    private lateinit var postStore: BlogsFeature
    private var locationIcon: Bitmap? = null
    private lateinit var avatarLoader: AvatarLoader
    private lateinit var likersText: TextView
    private var shareIcon: Bitmap? = null
    /**
     * Built in onCreate from the feature's config; its like, comment and share flags decide which
     * controls initViews hides and whether the likers line is shown.
     */
    private lateinit var settings: FeatureSettings

    /**
     * Runs only after LoginGuard lets the action through. It stores an ItemEvent pairing the
     * current user with itemId and syncs it. The write is skipped when the repository already
     * holds a record for that item, so reloading the screen does not add a second one.
     */
    private fun ensureLikeAction() {
        LoginGuard.requireLogin(activity, level, object : Action {
            override fun run() {
                // A new repository is built on each run from featureId and level, so it reads the
                // same store that onCreate named.
                val store = BlogRepository(requireActivity(), featureId!!, level)
                if (store.findById(itemId!!) == null) {
                    val json = JsonBuilder().apply {
                            put("user_id", CurrentUser.getUserId(requireActivity(), level))
                            put("item_id", itemId)
                    }.build()
                    val itemEvent = ItemEvent(json)
                    store.saveAndSync(itemEvent)
                }
            }
        })
    }

    // Zero is shown as an empty label
    private fun countText(count: Int?): String {
        // For example, 0 gives "" and 12 gives "12", so empty counters take no space next to their
        // icons.
        return if(count == 0) { "" } else { count.toString() }
    }

    /**
     * Called from async callbacks and from the event bus, so the isViewReady check keeps it from
     * touching views that are already gone. Inside, post must be non-null.
     */
    private fun bindPostData() {
        if(isViewReady()) {

            titleView.text = post!!.title

            if(post!!.hasCover()) {
                coverImage.visibility = View.VISIBLE
                coverImage.setCover(post!!.cover)
            } else {
                coverImage.visibility = View.GONE
            }

            if(settings.isLikeEnabled) {
                // The likers line appears only when likes are enabled and likersSummary returns
                // text, which for a post with no members means it stays hidden.
                if(StringUtils.hasText(likersSummary(post!!))) {
                    likersText.visibility = View.VISIBLE
                    likersText.text = likersSummary(post!!)
                } else {
                    likersText.visibility = View.GONE
                }
            } else {
                likersText.visibility = View.GONE
            }

            // When the post has no creator, the avatar and name keep whatever they showed before.
            post!!.creator?.let {
                avatarLoader.loadImage(authorAvatar, it.photoUrl, it.firstName)
                authorName.text = it.fullName
            }

            // PrettyTime turns createdAt into relative text in the locale set in onCreate.
            timeView.text = dateFormatter.format(post!!.createdAt)

            // The post body is wrapped in a page whose text colour comes from the theme's card
            // text colour. Images are capped at the view width, and only the first figure image
            // loses its top margin.
            val textColor = themer.settings.textCardColor
            var html = "<html><head><style>" +
                    "body{" +
                    "color: $textColor" +
                    "}" +
                    "@font-face{" +
                    "font-family: RobotoLight;" +
                    "src: url('Roboto-Light.ttf')" +
                    "}" +
                    "body{" +
                    "font-family: RobotoLight;" +
                    "}" +
                    "figure{margin:0;display:block}" +
                    "figure img{max-width:100%;margin-top:1em;vertical-align:top}" +
                    "img{max-width:100%;margin-top:1em;vertical-align:top}" +
                    "figure:first-child img{margin-top:0}" +
                    "</style></head><body>" +
                    "" + post!!.content +
                    "</body></html>"
            // With the android_asset base URL, the relative url('Roboto-Light.ttf') in the style
            // block loads the font bundled in the app's assets.
            contentWebView.loadDataWithBaseURL("file:///android_asset/",html,"text/html","UTF-8",null)

            val commentsCountText = countText(post!!.memberCount)
            commentsCount.text = commentsCountText
            // Accessibility label such as "3 Comments"; when the count is zero the text is empty
            // and so is the label.
            commentsCount.contentDescription = if(StringUtils.hasText(commentsCountText)) "$commentsCountText ${"Comments"}" else ""

            val likeCountText = countText(post!!.unreadCount)
            likeCount.text = likeCountText
            likeCount.contentDescription = if(StringUtils.hasText(likeCountText)) "$likeCountText ${"Likes"}" else ""

            // The icon is chosen from the local like record for id2 and not from any server field,
            // and only after the login guard runs the action.
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun run() {
                    if (likesStore.findById(post!!.id2!!) != null) {
                        showLikedIconView()
                    } else {
                        showUnlikedIconView()
                    }
                }
            })

            // The location row is hidden entirely when the post has no location.
            if(post!!.location != null) {
                locationContainer.visibility = View.VISIBLE
                locationTitle.text = post!!.location?.title
            } else {
                locationContainer.visibility = View.GONE
            }
        }
    }

    private fun showLikedIconView() {
        likeButton.setImageBitmap(likeFilledIcon)
    }

    private fun showUnlikedIconView() {
        likeButton.setImageBitmap(likeIcon)
    }

    private fun startUserModal(user: User) {
        val userModal = Intent(activity, UserModalActivity::class.java)
        IntentBuilder(userModal).apply {
                setLevel(level)
                addExtra("user", user.toString())
                finish()
        }
        requireActivity().startActivity(userModal)
    }

    /**
     * The cached list is tried first. If it lacks itemId, loadData(true) fetches the single post
     * and binds it on success. ensureLikeAction and fadeOutProgress run in both cases, even while
     * that fetch is still pending.
     */
    override fun initViews2() {
        postStore.loadAsync(object : FragmentCallback<BlogList>(this) {
            override fun onResult(success: Boolean, result: BlogList) {
                post = result.findBlog(itemId!!)
                if (post == null) {
                    loadData(true)
                } else {
                    bindPostData()
                }

                ensureLikeAction()
                fadeOutProgress()
            }
        })
    }

    /**
     * Content and retry overlays are hidden and the loading overlay shown before the fetch. On
     * success the raw JSON is parsed into post and bound, then the content is revealed. On failure
     * a toast is shown and the retry overlay replaces the spinner.
     */
    override fun loadData(refresh: Boolean) {
        container.visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE
        progressWheel.spin()
        postStore.fetchById(itemId!!, object : LoadCallback<String>() {
            override fun onSuccess(result: String) {
                if(isViewReady()) {
                    post = Blog(JsonParser.parseObject(result))
                    bindPostData()
                    loadingOverlay.visibility = View.GONE
                    container.visibility = View.VISIBLE
                }
            }

            override fun onFailure(errors: List<String>) {
                if(isViewReady()) {
                    ToastUtils.showInfoToast(
                            activity,
                            localiser.getString("blog.message.error")
                    )
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }
            }

        })
    }

    override fun initData() {
        // The full-size viewer opens only when the post has a cover, using coverUrl and not the
        // bitmap already on screen.
        coverImage.setOnClickListener {
            if(post!!.hasCover()) {
                val showImageModal = Intent(activity, ShowImageModalActivity::class.java)
                IntentBuilder(showImageModal).apply {
                        setLevel(level)
                        addExtra("url", post!!.coverUrl)
                        finish()
                }
                requireActivity().startActivity(showImageModal)
            }
        }

        likersText.setOnClickListener {
            val likersModal = Intent(activity, LikesModalActivity::class.java)
            IntentBuilder(likersModal).apply {
                    setLevel(level)
                    // The likes modal gets the post id2, its type and the feature id, so it can
                    // look up likers for this exact item.
                    addExtra("identity", post!!.id2)
                    addExtra("type", post!!.type)
                    addExtra("feature_id", featureId)
                    finish()
            }
            requireActivity().startActivity(likersModal)
        }

        shareButton.setOnClickListener {
            try {
                val share = Intent(Intent.ACTION_SEND)
                if(StringUtils.hasText(post!!.title)) share.putExtra(Intent.EXTRA_SUBJECT, post!!.title)
                // Html.fromHtml turns the stored HTML body into styled plain text for apps that
                // cannot render markup.
                if(StringUtils.hasText(post!!.content)) share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(post!!.content))
                // The bitmap shared is the one the cover view is already displaying, so the image
                // is not fetched again.
                val image = (coverImage.drawable as BitmapDrawable?)?.bitmap
                // If there is no cover or it has not been drawn yet, the share falls back to text
                // only.
                if(!post!!.hasCover() || image == null) {
                    share.type = "text/plain"
                } else {
                    val cacheDir = FileUtils.cacheDirFor(activity, level)
                    // A randomly named PNG is written to the per-level cache dir, and
                    // FileProvider, with the package name as its authority, turns it into a
                    // content URI that the receiving app can read through
                    // FLAG_GRANT_READ_URI_PERMISSION.
                    val imageFile = File.createTempFile(UUID.randomUUID().toString(), ".png", cacheDir)
                    ImageLoader.save(image, imageFile)
                    share.type = "image/*"
                    val imageUri = FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, imageFile)
                    share.putExtra(Intent.EXTRA_STREAM, imageUri)
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                requireActivity().startActivity(share)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // The like toggle depends on the local record. With none, it likes optimistically: the
        // filled icon shows at half alpha until the server answers. With one, it unlikes, and the
        // icon changes only after the request succeeds.
        likeButton.setOnClickListener {
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun run() {
                    val post = post!!
                    val json = JsonBuilder().apply {
                            put("user_id", CurrentUser.getUserId(requireActivity(), level))
                            put("item_id", post.id2)
                    }.build()

                    // One record is built up front and used either to save on like or to delete on
                    // unlike, matched by the post id2.
                    val itemEvent = ItemViewRecord(json)
                    if(likesStore.findById(post.id2!!) == null) {
                        showLikedIconView()
                        likeButton.setAlpha(0.5f)
                        likesStore.likeItem(post, object : LoadCallback<String>() {
                            override fun onSuccess(result: String) {
                                if(isViewReady()) {
                                    likeButton.setAlpha(1f)
                                    if(isViewReady()) {
                                        // The local record is written only after the server
                                        // accepts the like, so a failed request leaves the post
                                        // unliked here.
                                        likesStore.saveAndSync(itemEvent)
                                        showLikedIconView()
                                        val blog = Blog(JsonParser.parseObject(result))
                                        // Counts come from the blog JSON the server returns, not
                                        // from adding or subtracting one locally.
                                        likeCount.text = countText(blog.unreadCount)
                                        commentsCount.text = countText(blog.memberCount)
                                        // Other screens receive the updated post through the bus.
                                        // Because this fragment is registered too, its onEvent
                                        // also rebinds from the same JSON.
                                        de.greenrobot.event.EventBus.getDefault().post(PostEvent(result, Blog.typeName()))
                                    }
                                }
                            }

                            override fun onFailure(errors: List<String>) {
                                ToastUtils.showInfoToast(activity, localiser.getString("connection.message.error"))
                                // The optimistic filled icon is put back to the empty one, since
                                // nothing was stored.
                                likeButton.setImageBitmap(likeIcon)
                                likeButton.setAlpha(1f)
                            }
                        })
                    } else {
                        likeButton.setAlpha(0.5f)
                        likesStore.unlikeItem(post, object: LoadCallback<String>() {
                            override fun onSuccess(result: String) {
                                if(isViewReady()) {
                                    likeButton.setAlpha(1f)
                                    if(isViewReady()) {
                                        likesStore.deleteItem(itemEvent)
                                        showUnlikedIconView()
                                        val blog = Blog(JsonParser.parseObject(result))
                                        likeCount.text = countText(blog.unreadCount)
                                        commentsCount.text = countText(blog.memberCount)
                                        de.greenrobot.event.EventBus.getDefault().post(PostEvent(result, Blog.typeName()))
                                    }
                                }
                            }

                            override fun onFailure(errors: List<String>) {
                                ToastUtils.showInfoToast(activity, localiser.getString("connection.message.error"))
                                likeButton.setAlpha(1f)
                            }
                        })
                    }
                }
            })
        }

        commentButton.setOnClickListener {
            val commentsModal = Intent(activity, CommentsModalActivity::class.java)
            IntentBuilder(commentsModal).apply {
                    setLevel(level)
                    // The whole post is passed as text along with its id2 and type, so the
                    // comments modal can show it without loading it again.
                    addExtra("data", post.toString())
                    addExtra("identity", post!!.id2)
                    addExtra("type", Blog.typeName())
                    addExtra("feature_id", featureId)
                    finish()
            }
            requireActivity().startActivity(commentsModal)
        }

        authorAvatar.setOnClickListener {
            // A post without a creator makes the avatar tap do nothing.
            post!!.creator?.let {
                startUserModal(it)
            }
        }

        locationContainer.setOnClickListener {
            val theLocation = post!!.location

            // The location modal opens only when there is an address or coordinates to show; a
            // location with just a title stays inert.
            if(theLocation != null && (theLocation.hasAddress() || theLocation.hasCoordinates())) {
                val locationModal = Intent(activity, LocationModalActivity::class.java)
                IntentBuilder(locationModal).apply {
                        setLevel(level)
                        addExtra("location", theLocation.toString())
                        finish()
                }
                requireActivity().startActivity(locationModal)
            }
        }
    }

    override fun initViews() {
        // All icons are tinted with the theme accent colour once, here, and reused; the like
        // handlers only swap which bitmap is set.
        likeIcon = ImageUtils.loadTintedBitmap(requireActivity(), R.drawable.like, themer.accentColor())
        commentIcon = ImageUtils.loadTintedBitmap(requireActivity(), R.drawable.comments, themer.accentColor())
        likeFilledIcon = ImageUtils.loadTintedBitmap(requireActivity(), R.drawable.like_filled, themer.accentColor())
        locationIcon = ImageUtils.loadTintedBitmap(requireActivity(), R.drawable.location_black_filled, themer.accentColor())
        shareIcon = ImageUtils.loadTintedBitmap(requireActivity(), R.drawable.share, themer.accentColor())

        container = requireView().findViewById(R.id.container)
        coverImage = requireView().findViewById(R.id.image)
        titleView = requireView().findViewById(R.id.title)
        contentWebView = requireView().findViewById(R.id.content)
        authorName = requireView().findViewById(R.id.name)
        timeView = requireView().findViewById(R.id.time)
        authorAvatar = requireView().findViewById(R.id.author)
        likeButton = requireView().findViewById(R.id.like)
        likeCount = requireView().findViewById(R.id.like_count)
        shareButton = requireView().findViewById(R.id.share)
        commentButton = requireView().findViewById(R.id.comment)
        commentsCount = requireView().findViewById(R.id.comments_count)
        locationButton = requireView().findViewById(R.id.location)
        locationContainer = requireView().findViewById(R.id.location_container)
        locationTitle = requireView().findViewById(R.id.location_title)
        bottomSeparator = requireView().findViewById(R.id.bottom_separator)
        likersText = requireView().findViewById(R.id.likers_text)

        commentButton.setImageBitmap(commentIcon)
        likeButton.setImageBitmap(likeIcon)
        locationButton.setImageBitmap(locationIcon)
        shareButton.setImageBitmap(shareIcon)

        if(!settings.isShareEnabled) {
            shareButton.visibility = View.GONE
        }

        if(!settings.isLikeEnabled) {
            likeButton.visibility = View.GONE
            likeCount.visibility = View.GONE
            likersText.visibility = View.GONE
        }

        if(!settings.isCommentEnabled) {
            commentButton.visibility = View.GONE
            commentsCount.visibility = View.GONE
        }

        // The separator above the action row is hidden only when like, comment and share are all
        // disabled, since the row is then empty.
        if(!settings.isLikeEnabled && !settings.isCommentEnabled && !settings.isShareEnabled) {
            bottomSeparator.visibility = View.GONE
        }
    }

    override fun refresh() {
        super.refresh()
        val view = requireView()
        themer.styleGradientCard(view)
        themer.styleCardAll(container, listOf(
                titleView, authorName, timeView, likeCount, commentsCount, locationTitle, likersText
        ), ArrayList())
        // A transparent WebView background lets the themed card gradient show through behind the
        // post body.
        contentWebView.setBackgroundColor(Color.TRANSPARENT)
        bottomSeparator.setBackgroundColor(themer.linkColor())
    }

    /**
     * For example, no members gives "". One member gives "Ann" and the "one" label. Two members
     * with unreadCount 2 gives "Ann & Bo" and the "two" label.
     */
    fun likersSummary(likable: Chattable): String {
        if(likable.members.size == 0) {
            return ""
        }
        if(likable.members.size == 1) {
            return likable.members[0].fullName + " " + localiser.getString("like_likers.labels.one")
        }
        if(likable.members.size == 2 && likable.unreadCount == 2) {
            return likable.members[0].fullName + " & " + likable.members[1].fullName + " " + localiser.getString("like_likers.labels.two")
        }
        // Any other case names the first two members and counts the rest from unreadCount. For
        // example, two members with unreadCount 5 give "Ann, Bo & 3" and the "more" label, and so
        // do three members with unreadCount 5.
        return likable.members[0].fullName + ", " + likable.members[1].fullName + " & " + (likable.unreadCount - 2) + " " + localiser.getString("like_likers.labels.more")
    }

    override fun getLayoutResId(): Int {
        return R.layout.blog
    }

    // Called by the event bus when a post was changed on another screen
    fun onEvent(event: PostEvent) {
        // Events for other item types are ignored, and a Blog event is applied only when its id2
        // matches the shown post. While post is still null, its id2 counts as null in that
        // comparison.
        if (event.type == Blog.typeName()) {
            val updatedPost = Blog(JsonParser.parseObject(event.data))
            if (updatedPost.id2 == post?.id2) {
                post = updatedPost
                bindPostData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The formatter's locale comes from the app config for this level, so relative times
        // follow the language the app uses rather than the device's.
        dateFormatter = org.ocpsoft.prettytime.PrettyTime().apply {
                setLocale(AppConfig.resolveLocale(requireActivity(), level))
        }
        // featureId must be non-null here and must name a feature of the current
        // organisation. Otherwise the !! calls in onCreate throw.
        postStore = BlogsFeature(requireActivity(), featureId!!, level)
        likesStore = BlogInteractions(requireActivity(), level, featureId!!)
        avatarLoader = AvatarLoader()

        val store = OrganisationRepository(requireActivity(), level)
        val organisation = store.currentOrganisation
        val feature = organisation.getFeature(featureId!!)!!
        val featureConfig = feature.featureConfig
        // settings is read later by initViews and bindPostData, which is why onCreate has to
        // finish first.
        settings = FeatureSettings(featureConfig)
    }

    override fun onDestroyView() {
        // Undoes the register(this) made in onViewCreated, on the same getDefault() bus, before
        // the views are released.
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration lets onEvent receive PostEvents, including the ones this fragment posts
        // after a like or unlike.
        de.greenrobot.event.EventBus.getDefault().register(this)
    }
}
