/*
 * Runs a step-through slideshow of one presentation: each slide shows a title, optional subtext
 * and a description, plus either an image or an embedded YouTube video, with next, previous and
 * fullscreen controls and a progress bar. onCreate rebuilds the presentation from JSON arguments,
 * initViews binds the views, initViews2 shows the starting slide, initData wires the buttons and
 * refresh applies theme colours. Every slide change goes through showSlide, which updates the
 * progress and buttons, releases any running player and binds the slide content. Video players are
 * built asynchronously, and activeInitListener marks the only one still wanted. Reaching the last
 * slide records a view entry for the presentation.
 */
package io.aida.plato.activities.presentations

import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.squareup.picasso.Picasso
import io.aida.plato.CurrentUser
import io.aida.plato.components.aspectviews.AspectImageTarget
import io.aida.plato.models.ItemEntry
import io.aida.plato.models.Presentation
import io.aida.plato.models.Slide
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.PresentationFeature
import io.aida.plato.data.loader.BaseRemoteListRepository
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import java.util.Arrays

/**
 * The lateinit views must be bound by initViews, and presentation must be set by onCreate, before
 * showSlide or any click handler runs, otherwise the property access throws.
 */
class SlidesFragment : StarterFragment() {

    private lateinit var contentImage: ImageView
    private lateinit var container: LinearLayout
    private lateinit var bottomBar: LinearLayout
    private var bottomBarBorder: View? = null

    private lateinit var controlsFrame: RelativeLayout

    private lateinit var titleView: TextView
    private lateinit var subtextView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var nextButton: ImageView

    private lateinit var previousButton: ImageView
    private lateinit var expandButton: ImageView

    private lateinit var progressBar: MaterialProgressBar

    private lateinit var youtubeLayout: FrameLayout
    private lateinit var textScrollView: ScrollView

    /**
     * Set once in onCreate from the "presentation" argument; every later read uses !! on it and on
     * its slideshow.
     */
    private var presentation: Presentation? = null

    private var featureId: String? = null

    /**
     * Zero-based slide index taken from the "slide_position" argument, used for the first
     * showSlide call.
     */
    private var initialSlidePosition: Int = 0
    /**
     * Zero-based index of the slide on screen; advanceSlide and the previous handler change it
     * before calling showSlide.
     */
    private var currentIndex: Int = 0

    /**
     * Player for the current video slide; showSlide releases it and nulls it on every slide
     * change.
     */
    private var youTubePlayer: YouTubePlayer? = null
    /**
     * The listener whose player is still wanted; a player that initializes for any other listener
     * is released instead of shown.
     */
    private var activeInitListener: YouTubeInitListener? = null

    /**
     * True while the expand button has put the host activity in fullscreen landscape mode.
     */
    private var fullscreen: Boolean = false
    private var viewCache: HashMap<Any, Any>? = null

    override fun getLayoutResId(): Int {
        return R.layout.slides
    }

    override fun initViews() {
        nextButton = requireView().findViewById<View>(R.id.next) as ImageView
        previousButton = requireView().findViewById<View>(R.id.previous) as ImageView
        expandButton = requireView().findViewById<View>(R.id.expand) as ImageView

        container = requireView().findViewById<View>(R.id.container) as LinearLayout

        bottomBar = requireView().findViewById<View>(R.id.bottom_bar) as LinearLayout
        bottomBarBorder = requireView().findViewById(R.id.bottom_bar_border)
        controlsFrame = requireView().findViewById<View>(R.id.frame) as RelativeLayout

        descriptionView = requireView().findViewById<View>(R.id.description) as TextView

        titleView = requireView().findViewById<View>(R.id.title) as TextView

        subtextView = requireView().findViewById<View>(R.id.subtext) as TextView

        contentImage = requireView().findViewById<View>(R.id.content_image) as ImageView
        youtubeLayout = requireView().findViewById<View>(R.id.youtube_layout) as FrameLayout

        textScrollView = requireView().findViewById<View>(R.id.text_container) as ScrollView

        progressBar = requireView().findViewById<View>(R.id.progress) as MaterialProgressBar

        // Starts in image mode; the video frame only becomes visible once a player initializes.
        contentImage.visibility = View.VISIBLE
        youtubeLayout.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments and the "presentation" string are required, and !! throws if either is
        // missing; "feature_id" may be absent here but recordSlideView later requires it.
        val args = arguments!!
        this.featureId = args.getString("feature_id")
        val presentationJson = args.getString("presentation")!!
        val json = JsonParser.parseObject(presentationJson)
        this.presentation = Presentation(json)
        this.initialSlidePosition = args.getInt("slide_position", 0)
        this.currentIndex = initialSlidePosition
    }

    /**
     * Shows the slide at initialSlidePosition and then fades out the progress indicator.
     */
    protected override fun initViews2() {
        showCurrentSlide()
        fadeOutProgress()
    }

    // Stores a view entry for this presentation unless one already exists
    private fun recordSlideView() {
        LoginGuard.requireLogin(activity, level, object : Action {
            override fun execute() {
                val act = requireActivity()
                val presentationRepo: BaseRemoteListRepository<ItemEntry> =
                        PresentationFeature(act, featureId!!, level)
                // A non-null findById result means an entry already exists, so repeated visits to
                // the last slide save nothing new.
                if (presentationRepo.findById(presentation!!.id2) == null) {
                    val itemJson = JsonBuilder()
                    itemJson.put("user_id", CurrentUser.getUserId(requireActivity(), level))
                    itemJson.put("item_id", presentation!!.id2)
                    presentationRepo.saveAndSync(ItemEntry(itemJson.build()))
                }
            }
        })
    }

    private fun advanceSlide() {
        val lastIndex = presentation!!.slideshow!!.slideCount - 1
        // On the last slide the whole activity closes instead of moving on, so next never goes
        // past the end.
        if (currentIndex == lastIndex) {
            requireActivity().finish()
        } else {
            // Pre-increment, so currentIndex already points at the new slide when showSlide checks
            // it against the last index.
            showSlide(++currentIndex)
        }
    }

    private fun showCurrentSlide() {
        showSlide(initialSlidePosition)
    }

    /**
     * Fills the text views and chooses the media: an image slide shows the image view and loads
     * the URL through Picasso, while a video slide swaps a new YouTube fragment into
     * youtube_layout and starts its initialization. A slide in neither case leaves the media views
     * as they were.
     */
    private fun bindSlideContent(slide: Slide) {
        descriptionView.text = slide.description

        // Subtext is hidden entirely when empty so it takes no space in the layout.
        if (StringUtils.isNotEmpty(slide.subtext)) {
            subtextView.visibility = View.VISIBLE
            subtextView.text = slide.subtext
        } else {
            subtextView.visibility = View.GONE
        }

        titleView.text = slide.title


        if (slide.hasImage()) {
            contentImage.visibility = View.VISIBLE
            youtubeLayout.visibility = View.GONE

            if (StringUtils.isNotEmpty(slide.imageUrl)) {
                Picasso.get().load(slide.imageUrl)
                        .into(AspectImageTarget(activity, contentImage, false))
            }
        } else if (slide.hasSlideTypeZero()) {
            // A video slide without a video id shows a translated error toast and no player is
            // created.
            val videoId = slide.videoId
            if (StringUtils.isNotEmpty(videoId)) {
                val player = YouTubePlayerSupportFragment.newInstance()
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.youtube_layout, player)
                transaction.commit()
                // Puts the placeholder in the image view while the player is still initializing.
                contentImage.setImageResource(R.drawable.image_loading_placeholder)
                val listener = YouTubeInitListener(videoId)
                // Marks this listener as current before initialize, so a later slide change, which
                // nulls activeInitListener, makes this player get released when it arrives.
                activeInitListener = listener
                player.initialize(getString(R.string.youtube_api_key), listener)
            } else {
                ToastUtils.showInfoToast(activity, localiser.translate("presentation.message.error"))
            }
        }
    }

    /**
     * Receives the asynchronous result of one player initialization for a single video id.
     */
    private inner class YouTubeInitListener(private val videoId: String)
        : YouTubePlayer.OnInitializedListener {

        private var initialized = false

        override fun onInitializationSuccess(provider: YouTubePlayer.Provider,
                                             player: YouTubePlayer, wasRestored: Boolean) {

            // Identity check: the user has moved to another slide since this player was requested,
            // so it is released rather than shown.
            if (activeInitListener !== this) {
                player.release()
                return
            }
            youTubePlayer = player
            contentImage.visibility = View.GONE
            youtubeLayout.visibility = View.VISIBLE
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)


            // A restored player keeps its own video and position, so the video is only loaded and
            // started on a fresh player.
            if (!wasRestored) {
                player.loadVideo(videoId)
                player.play()
            }

            // Ending a video moves to the next slide through this listener.
            player.setPlayerStateChangeListener(YouTubePlayerStateListener())
        }

        override fun onInitializationFailure(provider: YouTubePlayer.Provider,
                                             youTubeInitializationResult: YouTubeInitializationResult) {
            // Shows the result's string form to the user; the slide stays in image mode.
            val message = youTubeInitializationResult.toString()
            ToastUtils.showInfoToast(activity, message)
        }

        private inner class YouTubePlayerStateListener : YouTubePlayer.PlayerStateChangeListener {

            override fun onAdStarted() {

            }

            override fun onLoaded(s: String) {

            }

            override fun onLoading() {

            }

            override fun onVideoStarted() {

            }

            /**
             * Calls advanceSlide whenever onVideoEnded fires, since initialized is never set to true in this
             * class. On the last slide this finishes the activity.
             */
            override fun onVideoEnded() {
                if (!initialized) {
                    advanceSlide()
                }
            }

            override fun onError(errorReason: YouTubePlayer.ErrorReason) {

            }
        }
    }

    private fun showSlide(index: Int) {
        // Integer division truncates before Math.ceil runs, e.g. index 0 of 3 slides gives 100 / 3
        // = 33, and ceil leaves 33; the last slide always gives 100.
        val progValD = (index + 1) * 100 / presentation!!.slideshow!!.slideCount
        val prog = Math.ceil(progValD.toDouble()).toInt()
        progressBar.progress = prog

        // Releasing here stops a previous slide's video before new content is bound.
        if (youTubePlayer != null) {
            youTubePlayer!!.release()
            youTubePlayer = null
        }
        // Clearing this makes any player still initializing for an earlier slide release itself on
        // arrival.
        activeInitListener = null

        val slideCount = presentation!!.slideshow!!.slideCount
        nextButton.alpha = 1f
        previousButton.alpha = 1f
        // The previous button is only dimmed on the first slide; its click handler ignores presses
        // at index 0.
        if (index == 0) {
            previousButton.alpha = 0.5f
        }


        val lastIndex = slideCount - 1
        // On the last slide the next button shows a finish flag, matching advanceSlide closing the
        // activity.
        if (index == lastIndex) {
            val bitmap = ImageUtils.tintedBitmap(requireActivity(), R.drawable.finish_flag_filled,
                    themer.accentColor())
            nextButton.setImageBitmap(bitmap)
        } else {
            val bitmap = ImageUtils.tintedBitmap(requireActivity(), R.drawable.forward, themer.accentColor())
            nextButton.setImageBitmap(bitmap)
        }

        val slide = presentation!!.slideshow!!.slides[index]

        bindSlideContent(slide)

        // Compares currentIndex rather than index; callers set currentIndex to the shown slide
        // before calling, so both name the same slide.
        if (currentIndex == lastIndex) {
            recordSlideView()
        }
    }

    override fun initData() {

        // The cast throws if the host is a different activity type, so this fragment must be
        // hosted by SlidesModalActivity.
        val context = activity as SlidesModalActivity?

        nextButton.setOnClickListener {
            // finish the activity if it is the last index
            advanceSlide()
        }

        // Steps back one slide unless already on the first one.
        previousButton.setOnClickListener {
            if (currentIndex != 0) {
                currentIndex--
                showSlide(currentIndex)
            }
        }

        // Toggles fullscreen: the host goes fullscreen in landscape and the progress bar, text
        // area and bottom bar are hidden, then the reverse returns to portrait with everything
        // visible. The icon switches between collapse and expand.
        expandButton.setOnClickListener {
            if (!fullscreen) {
                context!!.enterFullscreen()
                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                progressBar.visibility = View.GONE
                textScrollView.visibility = View.GONE
                bottomBar.visibility = View.GONE
                val bitmap = ImageUtils.tintedBitmap(requireActivity(), R.drawable.collapse, themer
                        .accentColor())
                expandButton.setImageBitmap(bitmap)
                fullscreen = true
            } else {
                context!!.exitFullscreen()
                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                progressBar.visibility = View.VISIBLE
                textScrollView.visibility = View.VISIBLE
                bottomBar.visibility = View.VISIBLE
                val bitmap = ImageUtils.tintedBitmap(requireActivity(), R.drawable.expand, themer
                        .accentColor())
                expandButton.setImageBitmap(bitmap)
                fullscreen = false
            }
        }

        // Tapping the content brings the bottom bar back; in fullscreen it hides again after 3000
        // ms.
        controlsFrame.setOnClickListener {
            bottomBar.visibility = View.VISIBLE
            if (fullscreen) {
                // Re-checks fullscreen when the delay ends, so leaving fullscreen within the 3
                // seconds keeps the bar visible.
                bottomBar.postDelayed({ if (fullscreen) bottomBar.visibility = View.GONE }, 3000)
            }
        }
    }

    /**
     * Applies theme colours to the cards, text, bottom bar and border, and tints every control
     * icon with the accent colour.
     */
    override fun refresh() {
        themer.styleGradientCard(requireView())

        val textViewList = Arrays.asList<TextView>(descriptionView,
                titleView, subtextView)

        themer.styleCardAll(container, textViewList, ArrayList())

        themer.applySecondaryStyle(bottomBar, ArrayList())
        bottomBarBorder!!.setBackgroundColor(themer.subtitleColor())

        var bitmap = ImageUtils.tintedBitmap(requireActivity(), R.drawable.forward, themer.accentColor())
        nextButton.setImageBitmap(bitmap)

        bitmap = ImageUtils.tintedBitmap(requireActivity(), R.drawable.back_ios, themer.accentColor())
        previousButton.setImageBitmap(bitmap)

        bitmap = ImageUtils.tintedBitmap(requireActivity(), R.drawable.expand, themer.accentColor())
        expandButton.setImageBitmap(bitmap)

        // SRC_IN recolours the progress drawable with the theme's fallback colour while keeping
        // its shape.
        progressBar.progressDrawable.setColorFilter(themer.fallbackColor(), PorterDuff.Mode.SRC_IN)
    }

    override fun onContentShown() {

    }

    /**
     * Empties viewCache only if it was created; a null cache is skipped.
     */
    override fun clearCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Clears the cache once the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
