/*
 * Base bottom-sheet fragment that shows a progress wheel in a shared starter layout and inflates
 * the subclass layout into its content frame once content is requested. onCreate reads the Level
 * and ids from the arguments. onActivityCreated finds the wheel and hides the frame. loadContent
 * then either inflates at once or records a pending request that onActivityCreated completes.
 * viewState tracks idle, waiting and done across these calls, and hideProgressWheel swaps the
 * wheel for the content with fades. Subclasses supply the layout id and the bind, refresh and
 * release hooks.
 */
package io.aida.plato.base

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.navigation.NavigateToFeature
import io.aida.plato.models.FeatureEvent
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ItemSyncManager
import io.aida.plato.repository2.NotificationsFeature
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.isValid
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.util.json.JsonParser

// Content view states
private const val VIEW_STATE_IDLE = 0
/**
 * Set when loadContent runs before the view exists. onActivityCreated then tracks the view and
 * inflates the layout.
 */
private const val VIEW_STATE_WAITING = 1
/**
 * Layout inflated, so later loadContent calls only refresh the content. This state is not reset in
 * onDestroyView.
 */
private const val VIEW_STATE_DONE = 2

open abstract class BaseFragment : BottomSheetDialogFragment(), ScreenLifecycle {

    protected var featureId :String? = null
    protected  lateinit var level: io.aida.plato.Level

    protected  lateinit var itemId: String
    protected  lateinit var featureType: String

    protected lateinit var userService: UserApi

    protected lateinit var themer: ColorTheme

    protected lateinit var localiser: LocalizedStringProvider

    protected lateinit var analyticsService: ItemSyncManager


    private var contentFrame: ViewGroup? = null

    private var viewState: Int = 0

    /**
     * Guards hideProgressWheel. It is reset in onDestroyView so that a recreated view can be
     * revealed again.
     */
    private var contentRevealed: Boolean = false

    private var progressWheel: ProgressWheel? = null

    init {
        javaClass.name
    }


    protected abstract fun bindViews()

    protected abstract fun refreshContent()

    protected abstract fun getLayoutId(): Int

    protected open fun onViewsBound() {

    }

    protected open fun onLayoutInflated() {}

    /**
     * Releases resources held by this fragment; called from onDestroyView.
     */
    abstract fun releaseResources()


    /**
     * True only while the fragment is attached to an activity and holds a view, the only time the
     * views below can be touched.
     */
    fun isViewReady(): Boolean =
         activity != null && view != null

    fun inflateLayout() {
        if (isViewReady()) {
            // The frame is passed as parent only for layout params, and the view is attached by
            // hand. The hooks run in a fixed order: initViews, onLayoutInflated, initData,
            // refresh, bindViews, then onViewsBound, so bindViews can rely on the data set up
            // before it.
            LayoutInflater.from(activity).inflate(getLayoutId(), contentFrame, false).also { contentView ->
                contentFrame!!.addView(contentView)
                initViews()
                onLayoutInflated()
                initData()
                refresh()
                bindViews()
                onViewsBound()
            }
            // Reached only when the view was ready. Otherwise the state stays unchanged.
            viewState = VIEW_STATE_DONE
        }
    }


    protected fun hideProgressWheel() {
        // Runs at most once per view, because contentRevealed blocks later calls.
        if (isViewReady() && !contentRevealed) {
            // The wheel fades out over 200 ms, and only when that ends does the content frame fade
            // in over 150 ms.
            com.easyandroidanimations.library.FadeOutAnimation(progressWheel).also {
                it.setListener(object : com.easyandroidanimations.library.AnimationListener {
                    override fun onAnimationEnd(animator: com.easyandroidanimations.library.Animation) {
                        val fadeInAnimator = com.easyandroidanimations.library.FadeInAnimation(contentFrame)
                        fadeInAnimator.setDuration(150)
                        fadeInAnimator.animate()
                    }
                })
                it.setDuration(200)
                it.animate()
            }
            contentRevealed = true
            refreshContent()
            // Handler() binds to the calling thread's Looper, so this must run on the main thread.
            // The second refresh after 200 ms is skipped if the view is gone by then.
            Handler().postDelayed({
                if (isViewReady()) refresh()
            }, 200)
        }
    }

    protected open fun trackFeatureView() {
        // Skipped when featureId fails isValid. itemId is "" when the argument is absent.
        if (isViewReady() && featureId.isValid()) {
            analyticsService.enqueue(FeatureEvent.factory.createEvent(featureType,CurrentUser.getUserId(requireActivity(), level), featureId, itemId))
        }
    }

    fun wrapAdapter(adapter: RecyclerView.Adapter<*>): jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter {

        return jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(adapter)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both ids come from the fragment_starter layout inflated in onCreateView. The frame stays
        // GONE until hideProgressWheel fades it in.
        progressWheel = requireView().findViewById<View>(R.id.fragment_starter_progress_wheel) as ProgressWheel
        progressWheel!!.setBarColor(themer.getSubtitleColor())
        themer.styleGradientCard(requireView())
        contentFrame = requireView().findViewById<View>(R.id.fragment_starter_content_frame) as ViewGroup
        contentFrame!!.visibility = View.GONE
        analyticsService = ItemSyncManager(requireActivity(), level)
        // A loadContent that arrived before the view was ready is completed here, and a
        // recreated view is inflated again.
        if (viewState == VIEW_STATE_WAITING) {
            trackFeatureView()
        }
        if (viewState != VIEW_STATE_IDLE) {
            inflateLayout()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments();

        val serialisedLevel = args.getString("level")
                ?: throw RuntimeException("Level should not be null")
        level = Level.factory.fromJson(JsonParser.parseObject(serialisedLevel))
        userService = UserApi(requireActivity(), level);
        featureId = args.getString("feature_id");
        itemId = args.getString("item_id", "")
        featureType = args.getString("feature_type", "")
        themer = ColorTheme(requireActivity(), level)
        localiser = LocalizedStringProvider(requireActivity(), level)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_starter, container, false)
    }

    override fun onPause() {
        onPauseHook()
        super.onPause()
    }

    open fun onPauseHook() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reveal guard before subclasses release their resources.
        contentRevealed = false
        releaseResources()
    }

    fun loadContent() {
        trackFeatureView()
        if(featureId.isValid()) {
            val fr = NotificationsFeature(requireActivity(), featureId!!, level);
            // Passes a JSON object with unread set to false to this feature's
            // NotificationsFeature, then posts navigation to the feature on the default EventBus.
            fr.parseJson(JsonObjectBuilder().add("unread", false).build().toString())
            de.greenrobot.event.EventBus.getDefault().post(NavigateToFeature(featureId!!));
        }
        // Example: a first call before the view exists sets WAITING. A second early call hits the
        // empty branch and keeps waiting. After inflation, DONE only calls refreshContent.
        when (viewState) {
            VIEW_STATE_IDLE -> if (isViewReady()) {
                inflateLayout()
            } else {
                viewState = VIEW_STATE_WAITING
            }
            VIEW_STATE_DONE -> {
                refreshContent()
            }
            else -> {
            }
        }
    }
}
