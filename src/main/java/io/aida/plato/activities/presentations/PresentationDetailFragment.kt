/*
 * Shows one presentation: a cover, a slide count, a description, a slide list and a bar with like
 * and comment controls. initViews2 first looks the item up by itemId in a locally loaded lesson or
 * presentation list, and falls back to loadData for a remote fetch by id when it is not found.
 * Every data path ends in bindPresentation, which fills the views from the shared presentation
 * field. Likes are checked and recorded through likesManager, and each like change is posted on
 * the EventBus. onEvent receives those posts, so other screens' updates to the same presentation
 * rebind this one as well.
 */
package io.aida.plato.activities.presentations

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.CurrentUser
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.LessonList
import io.aida.plato.models.ItemViewRecord
import io.aida.plato.models.Presentation
import io.aida.plato.models.PresentationList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LessonRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PresentationInteractionRepository
import io.aida.plato.repository2.PresentationRepository
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

class PresentationDetailFragment : LoadingRetryFragment() {
    var containerView: View? = null
        private set

    private lateinit var presentationLoader: PresentationRepository

    private lateinit var startContainer: RelativeLayout

    private lateinit var coverImage: CoverImageView

    private lateinit var slideCount: TextView

    private lateinit var startLabel: TextView



    private lateinit var descriptionView: TextView

    private lateinit var slideList: RecyclerView

    private lateinit var slidesAdapter: SlidesAdapter

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var hostActivity: FragmentActivity

    var presentation: Presentation? = null

    private lateinit var likeBitmap: Bitmap
    private lateinit var commentBitmap: Bitmap
    private lateinit var likedBitmap: Bitmap

    private lateinit var likesManager: PresentationInteractionRepository

    private lateinit var likeIcon: ImageView

    private lateinit var likeCountView: TextView

    private lateinit var commentIcon: ImageView

    private lateinit var commentCountView: TextView

    private lateinit var bottomBar: LinearLayout

    private lateinit var moduleLoader: LessonRepository

    private lateinit var bottomBarBorder: View

    // A zero count is shown as an empty label
    private fun formatCount(count: Int?): String = when (count) {
        0 -> ""
        else -> count.toString()
    }

    /**
     * Does nothing unless the view is ready. Past that check it needs both presentation and its
     * slideshow to be non-null, or the !! operators throw. It is safe to call again after
     * presentation is replaced, as onEvent does.
     */
    private fun bindPresentation() {
        if (isViewReady()) {
            val slideshow = presentation!!.slideshow!!

            if (slideshow.hasCover()) {
                coverImage.visibility = View.VISIBLE
                coverImage.setCover(slideshow.cover)
            } else {
                coverImage.visibility = View.GONE
            }

            // For a slideshow with 12 slides this yields "12 " followed by the upper-cased
            // localised slides label.
            slideCount.text = "${slideshow.countSlides().toString()} ${localiser.getString("presentation.labels.slides").toUpperCase()}"

            // A new adapter is built on every bind, so a rebind after an event shows the new
            // presentation's slides rather than stale ones.
            slidesAdapter = SlidesAdapter(requireActivity(), level, featureId!!, presentation!!, slideshow)

            slideList.visibility = View.VISIBLE

            slideList.layoutManager = layoutManager

            slideList.setHasFixedSize(true)

            // The list shows the adapter returned by wrapAdapter, not slidesAdapter itself.
            slideList.adapter = wrapAdapter(slidesAdapter)

            // The comment label is filled from getMemberCount and the like label from
            // getUnreadCount. Both go through formatCount, so a zero shows as blank.
            commentCountView.text = formatCount(presentation!!.getMemberCount())
            likeCountView.text = formatCount(presentation!!.getUnreadCount())

            // The liked state is only checked for a logged-in user. It counts as liked when the
            // local likes store holds a record for this presentation's getId2. Otherwise the icon
            // set in initViews stays.
            LoginGuard.ifLoggedIn(hostActivity, level, object : Action {
                override fun run() {

                    val pres = presentation!!

                    val liked = likesManager.findById(pres.getId2())

                    if (liked != null) {
                        showLikedIcon()
                    } else {
                        showUnlikedIcon()
                    }
                }
            })

            if (StringUtils.isNotBlank(slideshow.description)) {
                descriptionView.visibility = View.VISIBLE
                descriptionView.text = slideshow.description
            } else {
                descriptionView.visibility = View.GONE
            }
        }
    }

    /**
     * Picks the source by feature type: "LearningModule" features search the lesson list for a
     * segment, and all others search the presentation list.
     */
    override fun initViews2() {
        val feature = level.getStore(requireActivity()).getConfig().getFeature(featureId!!)!!
        if (feature.isType("LearningModule")) {
            moduleLoader.loadAsync(object : FragmentCallback<LessonList>(this) {
                override fun onResult(fromRemote: Boolean, data: LessonList) {
                    presentation = data.findSegmentById(itemId)

                    // When the item is missing from the loaded list, loadData(true) fetches it by
                    // id instead. fadeOutProgress still runs in both branches.
                    if (presentation == null) {
                        loadData(true)
                    } else {
                        bindPresentation()
                    }

                    fadeOutProgress()
                }
            })

        } else {
            presentationLoader.loadAsync(object : FragmentCallback<PresentationList>(this) {
                override fun onResult(fromRemote: Boolean, data: PresentationList) {
                    presentation = data.findById(itemId)
                    if (presentation == null) {
                        loadData(true)
                    } else {
                        bindPresentation()
                    }

                    fadeOutProgress()
                }
            })
        }
    }

    /**
     * Hides the content and retry overlay and spins the loading overlay while the fetch runs. It
     * leaves either the content or the retry overlay visible when the fetch finishes.
     */
    override fun loadData(reload: Boolean) {
        containerView!!.visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE

        progressWheel.spin()
        presentationLoader.fetchById(itemId!!, object : LoadCallback<String>() {
            override fun onFailure(errors: List<String>) {
                // Both callbacks check isViewReady because the result can arrive after the view is
                // gone.
                if (isViewReady()) {
                    ToastUtils.showInfoToast(activity, localiser.getString("presentation.message.error"))
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }
            }

            override fun onSuccess(data: String) {
                if (isViewReady()) {
                    // The response body is parsed as a JSON object into a fresh Presentation
                    // before binding.
                    presentation = Presentation(JsonParser.parseObject(data))
                    bindPresentation()
                    loadingOverlay.visibility = View.GONE
                    containerView!!.visibility = View.VISIBLE
                }
            }
        })
    }

    fun showLikedIcon() {
        likeIcon.setImageBitmap(likedBitmap)
    }

    fun showUnlikedIcon() {
        likeIcon.setImageBitmap(likeBitmap)
    }

    override fun initData() {
        // The slides screen opens only when a slideshow exists and has at least one slide. The
        // presentation travels as its toString form in the "presentation" extra.
        startContainer.setOnClickListener {
            if (presentation!!.slideshow != null) {
                val slideshow = presentation!!.slideshow!!
                if (slideshow.countSlides() > 0) {
                    val intent = Intent(activity, SlidesModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.putExtra("feature_id", featureId)
                    builder.putExtra("presentation", presentation!!.toString())
                    builder.build()
                    requireActivity().startActivity(intent)
                }
            }
        }

        // Opens the comments screen with the serialised presentation, its getId2 as identity, the
        // feature id and the presentation type key.
        commentIcon.setOnClickListener {
            val intent = Intent(hostActivity, CommentsModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.putExtra("data", presentation!!.toString())
            builder.putExtra("identity", presentation!!.getId2())
            builder.putExtra("feature_id", featureId)
            builder.putExtra("type", Presentation.typeKey())
            builder.build()
            hostActivity.startActivity(intent)
        }

        likeIcon.setOnClickListener {
            // requireLogin gates the toggle. The branch is chosen by whether likesManager already
            // holds a record for this presentation.
            LoginGuard.requireLogin(hostActivity, level, object : Action {
                override fun run() {
                    val pres = presentation!!

                    val userId = CurrentUser.getUserId(hostActivity, level)

                    // Builds the local like record from the current user id and the item id. The
                    // same record is saved after a like and deleted after an unlike.
                    val jsonBuilder = JsonBuilder()
                    jsonBuilder.put("user_id", userId)
                    jsonBuilder.put("item_id", pres.getId2())
                    val jsonRecord = jsonBuilder.build()

                    val record = ItemViewRecord(jsonRecord)
                    val existingLike = likesManager.findById(pres.getId2())

                    // Liking updates optimistically: the filled icon shows at half opacity while
                    // the request runs. It reverts to the empty icon on failure.
                    if (existingLike == null) {
                        showLikedIcon()
                        likeIcon.alpha = 0.5f
                        likesManager.likeItem(pres, object : LoadCallback<String>() {
                            override fun onFailure(errors: List<String>) {
                                likeIcon.alpha = 1f
                                ToastUtils.showInfoToast(hostActivity, localiser.getString("connection.message.error"))
                                showUnlikedIcon()
                            }

                            override fun onSuccess(result: String) {
                                likeIcon.alpha = 1f
                                // Saving the record locally keeps later findById checks in
                                // bindPresentation and this listener consistent with the server.
                                likesManager.saveAndSync(record)
                                showLikedIcon()
                                // Posting the server result lets onEvent here and elsewhere rebind
                                // with updated counts.
                                de.greenrobot.event.EventBus.getDefault().post(PostEvent(result, Presentation.typeKey()))
                            }
                        })
                    } else {
                        // Unliking keeps the filled icon and only dims it until the request
                        // finishes. On failure it just restores full opacity.
                        likeIcon.alpha = 0.5f
                        likesManager.unlikeItem(pres, object : LoadCallback<String>() {
                            override fun onFailure(errors: List<String>) {
                                likeIcon.alpha = 1f
                                ToastUtils.showInfoToast(hostActivity, localiser.getString("connection.message.error"))
                            }

                            override fun onSuccess(result: String) {
                                likeIcon.alpha = 1f
                                likesManager.deleteItem(record)
                                showUnlikedIcon()
                                de.greenrobot.event.EventBus.getDefault().post(PostEvent(result, Presentation.typeKey()))
                            }
                        })
                    }
                }
            })
        }
    }

    override fun initViews() {
        // Looks up every view the other methods use. It must run before initData and
        // bindPresentation touch these lateinit fields.
        containerView = requireView().findViewById(com.karumi.dexter.R.id.container)

        coverImage = requireView().findViewById(R.id.cover_image)
        slideCount = requireView().findViewById(R.id.slide_count)
        startLabel = requireView().findViewById(R.id.start_label)

        startContainer = requireView().findViewById(R.id.start_container)

        bottomBar = requireView().findViewById(R.id.bottom_bar)
        bottomBarBorder = requireView().findViewById(R.id.bottom_bar_border)

        slideList = requireView().findViewById(R.id.list)
        layoutManager = LinearLayoutManager(activity)

        likeIcon = requireView().findViewById(R.id.like)
        likeCountView = requireView().findViewById(R.id.like_count)
        descriptionView = requireView().findViewById(R.id.description)

        commentIcon = requireView().findViewById(R.id.comment)
        commentCountView = requireView().findViewById(R.id.comments_count)

        // Uses the tinted bitmaps prepared in onCreate, which the fragment lifecycle runs before
        // the view is created.
        commentIcon.setImageBitmap(commentBitmap)
        likeIcon.setImageBitmap(likeBitmap)
    }

    /**
     * Builds the repositories and bitmaps for featureId and level. All the !! operators mean these
     * must be set by the time the fragment is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presentationLoader = PresentationRepository(requireActivity(), featureId!!, level)

        moduleLoader = LessonRepository(requireActivity(), featureId!!, level)

        layoutManager = LinearLayoutManager(activity)

        hostActivity = activity!!

        // All three icons are tinted with the theme's accent color, so liked and unliked states
        // differ only by drawable.
        likeBitmap = ImageUtils.loadTinted(hostActivity, R.drawable.like, themer!!.accentColor())
        commentBitmap = ImageUtils.loadTinted(hostActivity, R.drawable.comments, themer!!.accentColor())
        likedBitmap = ImageUtils.loadTinted(hostActivity, R.drawable.like_filled, themer!!.accentColor())

        likesManager = PresentationInteractionRepository(hostActivity, level, featureId!!)
    }

    /**
     * Unregistering here pairs with the register in onViewCreated, so events are delivered only
     * while a view exists for bindPresentation to fill.
     */
    override fun onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Handler for EventBus posts. Posts of other types are skipped, and event.data is parsed the
     * same way as a fetched presentation.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Presentation.typeKey()) {
            val newPost = Presentation(JsonParser.parseObject(event.data))

            // Only a presentation with the same id replaces the current one and rebinds. Events
            // that arrive before a presentation is loaded are ignored.
            if (this.presentation != null && newPost.getId2() == this.presentation!!.getId2()) {
                this.presentation = newPost
                bindPresentation()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes after the view exists, so onEvent can bind to real views.
        de.greenrobot.event.EventBus.getDefault().register(this)
    }

    /**
     * Feature config decides whether comment and like controls appear. Each icon is hidden
     * together with its count label.
     */
    override fun onContentReady() {
        // Uses the same feature lookup as initViews2, again assuming the feature exists.
        val featureConfig = level.getStore(requireActivity()).getConfig().getFeature(featureId!!)!!.getFeatureConfig()

        val visibilityRules = PresentationVisibility(featureConfig)

        commentCountView.visibility = if (visibilityRules.showComments()) View.VISIBLE else View.GONE
        commentIcon.visibility = if (visibilityRules.showComments()) View.VISIBLE else View.GONE

        likeCountView.visibility = if (visibilityRules.showLikes()) View.VISIBLE else View.GONE
        likeIcon.visibility = if (visibilityRules.showLikes()) View.VISIBLE else View.GONE
    }

    override fun getLayoutResId(): Int =
        R.layout.presentation

    /**
     * Applies theme styling after the base refresh. It styles the card, the secondary bottom bar
     * and the border color, and sets the localised start label.
     */
    override fun refresh() {
        super.refresh()
        val rootView = requireView()

        themer!!.styleGradientCard(rootView)

        themer!!.styleCardAll(containerView!!, listOf(slideCount, descriptionView), ArrayList())

        // Slightly fades the slide count relative to the other card text.
        slideCount.alpha = 0.8f
        startLabel.text = localiser.getString("presentation.labels.start")

        themer!!.applySecondaryStyle(bottomBar, listOf(startLabel, likeCountView, commentCountView))
        bottomBarBorder.setBackgroundColor(themer!!.subtitleColor())
    }
}
