/*
 * Shows a progress wheel first, then puts a subclass layout into a hidden content frame and fades
 * it in. onCreate reads the level and feature arguments and builds the user, theme and string
 * helpers from that level. loadContent tracks a page view, marks the feature as read and posts a
 * navigation event, then moves through three states. If the view already exists it schedules
 * inflateContent; if not, onActivityCreated runs it later. inflateContent waits 500 ms and then
 * calls the subclass hooks in a fixed order, and fadeOutProgress swaps the wheel for the content
 * once.
 */
package io.aida.plato.base

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.navigation.NavigateToFeature
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.common.ThemeSubscriptions
import io.aida.plato.models.FeatureEvent
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.EventTracker
import io.aida.plato.repository2.ItemSyncManager
import io.aida.plato.repository2.NotificationsFeature
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.util.json.JsonParser
import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter

abstract class StarterFragment : Fragment(), ScreenLifecycle {
    private val TAG = javaClass.name

    private var progressWheel: ProgressWheel? = null
    private var contentFrame: ViewGroup? = null
    protected lateinit var userService: UserApi
    protected lateinit var analyticsService: ItemSyncManager

    /**
     * Holds one of the companion constants. It becomes STATE_CREATED only when loadContent runs
     * before the view exists, and STATE_SHOWN only when the delayed inflation has finished.
     */
    private var state: Int = 0

    /**
     * Set by fadeOutProgress, so later calls to it return at once and the fade runs a single time.
     */
    private var contentShown: Boolean = false

    /**
     * When present, loadContent and trackPageView also do feature-specific work: a feature event,
     * marking the feature read and a navigation post.
     */
    private var featureId: String? = null

    /**
     * Falls back to an empty string when the argument is missing, as does featureType.
     */
    private lateinit var itemId: String
    private lateinit var featureType: String

    /**
     * The JVM name keeps the generated getter from clashing with the explicit getLevel() below.
     */
    @get:JvmName("levelValue")
    protected lateinit var level: Level
    protected lateinit var themer: ColorTheme
    protected lateinit var localiser: LocalizedStringProvider

    /** The level, theme and strings under the names some screens use. */
    fun getLevel(): Level = level

    /** The level under the name some Java screens use (ConversationsFragment, PictionaryHomeFragment). */
    fun getAppContext(): Level = level

    /**
     * This getter and the three after it return the one localiser built in onCreate, so reading
     * any of them earlier hits an uninitialised lateinit.
     */
    protected val localizer: LocalizedStringProvider
        get() = localiser

    protected val translator: LocalizedStringProvider
        get() = localiser

    protected val strings: LocalizedStringProvider
        get() = localiser

    protected val labels: LocalizedStringProvider
        get() = localiser

    protected val colorTheme: ColorTheme
        get() = themer
    protected val subscriptions: ThemeSubscriptions = ThemeSubscriptions()

    // States of the content frame: not yet inflated, inflation requested before the view existed, inflated
    companion object {
        private const val STATE_INSTANTIATED: Int = 0
        private const val STATE_CREATED: Int = 1
        private const val STATE_SHOWN: Int = 2
    }

    /**
     * The layout that inflateContent puts inside the content frame.
     */
    protected abstract fun getLayoutResId(): Int

    /**
     * Runs late in the inflation sequence, after refresh and before onContentReady.
     */
    protected abstract fun initViews2(): Unit

    open fun onPauseCleanup(): Unit {
    }

    protected open fun onContentReady(): Unit {
    }

    /**
     * Can run more than once: from fadeOutProgress, and again from each loadContent after the
     * content is shown.
     */
    protected open fun onContentShown(): Unit {
    }

    /** Styles the screen with the organisation's theme; subclasses override it. */
    open fun applyTheme() {
    }

    /** Wires the view listeners; subclasses override it. */
    protected open fun initListeners() {
    }

    /** Drops what the screen keeps in memory; subclasses override it. */
    open fun clearCache() {
    }

    /**
     * Subclasses override this. The default only shows a toast.
     */
    open fun refresh(event: ComponentEvent?): Unit {
        ToastUtils.showInfoToast(activity, "refresh called")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws if no arguments were set, and a missing "level" string throws as
        // well.
        val extras = requireArguments()
        val levelJson = extras.getString("level") ?: throw RuntimeException("Level should not be null")
        level = Level.factory.fromJson(JsonParser.parseObject(levelJson))
        userService = UserApi(requireActivity(), level)

        featureId = extras.getString("feature_id")
        itemId = extras.getString("item_id", "")
        featureType = extras.getString("feature_type", "")

        themer = ColorTheme(requireActivity(), level)
        localiser = LocalizedStringProvider(requireActivity(), level)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?): Unit {
        super.onActivityCreated(savedInstanceState)

        // Both views come from fragment_starter, inflated in onCreateView, so the casts depend on
        // those ids being in that layout.
        progressWheel = requireView().findViewById<View>(R.id.fragment_starter_progress_wheel) as ProgressWheel
        progressWheel!!.setBarColor(themer.subtitleColor())

        themer.styleGradientCard(requireView())

        contentFrame = requireView().findViewById<View>(R.id.fragment_starter_content_frame) as ViewGroup
        // Stays hidden until fadeOutProgress fades it in.
        contentFrame!!.visibility = View.GONE

        analyticsService = ItemSyncManager(requireActivity(), level)

        // Carries out an inflation that loadContent requested before the view existed.
        if (state == STATE_CREATED) {
            inflateContent()
        }
    }

    protected open fun trackPageView(): Unit {
        if (!isViewReady()) {
            return
        }
        if (StringUtils.isPresent(featureId)) {
            analyticsService.enqueue(FeatureEvent.factory.createEvent(featureType, CurrentUser.getUserId(requireActivity(), level), featureId, itemId))
        }
        // The pageview event is sent whenever a context exists, named by the subclass's simple
        // class name.
        context?.run {
            EventTracker(this, level).trackEvent(getScreenName(), "pageview", null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_starter, container, false)
    }

    override fun onPause() {
        onPauseCleanup()
        super.onPause()
    }

    fun isViewReady(): Boolean {
        return !(activity == null || view == null)
    }

    fun isContentShown(): Boolean {
        return contentShown
    }

    fun loadContent() {
        trackPageView()

        if (StringUtils.isPresent(featureId)) {
            val activity = requireActivity()
            val featureId = featureId!!
            // Passes a JSON object with "unread" set to false to NotificationsFeature, then
            // announces the feature on the default EventBus.
            NotificationsFeature(activity, featureId, level).parseJson(JsonObjectBuilder().add("unread", false).build().toString())

            de.greenrobot.event.EventBus.getDefault().post(NavigateToFeature(featureId))
        }

        // If the view is ready, state stays STATE_INSTANTIATED until the delayed task runs. So two
        // calls 100 ms apart schedule two inflations, and the STATE_SHOWN check inside the task
        // drops the second one.
        if (state == STATE_INSTANTIATED) {
            if (isViewReady()) {
                inflateContent()
            } else {
                state = STATE_CREATED
            }
        } else if (state == STATE_SHOWN) {
            onContentShown()
        }
    }

    protected fun getScreenName(): String {
        return javaClass.simpleName
    }

    protected open fun fadeOutProgress() {
        if (!isViewReady() || contentShown) {
            return
        }

        // The wheel fades over 200 ms, and only when that animation ends does the content frame
        // fade in, over 150 ms.
        val progressAnimation = com.easyandroidanimations.library.FadeOutAnimation(progressWheel)
        progressAnimation.setListener(object : com.easyandroidanimations.library.AnimationListener {
            override fun onAnimationEnd(animation: com.easyandroidanimations.library.Animation?) {
                val contentAnimation = com.easyandroidanimations.library.FadeInAnimation(contentFrame)
                contentAnimation.setDuration(150)
                contentAnimation.animate()
            }
        })
        progressAnimation.setDuration(200)
        progressAnimation.animate()

        // Called straight away, not when the animations end.
        onContentShown()

        // The delay matches the wheel's 200 ms fade, and the refresh is skipped if the view went
        // away meanwhile.
        Handler().postDelayed({
            if (!isViewReady()) {
                return@postDelayed
            }

            refresh()
        }, 200)

        // Set at once, so a second call made during the animation does nothing.
        contentShown = true
    }

    /** The names some screens use for fadeOutProgress (the data is there: show the content). */
    protected fun onDataLoaded() = fadeOutProgress()

    fun onLoaded() = fadeOutProgress()

    /** The host screen came back to the front: load the content again (as loadContent). */
    fun onHostResume() = loadContent()

    fun showContent() = fadeOutProgress()

    protected open fun onViewInflated(): Unit {
    }

    // Inflates the subclass layout into the content frame after a short delay
    fun inflateContent() {
        // STATE_SHOWN is only set inside this task, which is why the check below is needed.
        Handler().postDelayed({
            // The fragment may have lost its view or activity during the 500 ms wait, or an earlier
            // request may already have inflated the content.
            if (!isViewReady() || state == STATE_SHOWN) {
                return@postDelayed
            }

            val inflater = LayoutInflater.from(activity)
            // Inflated with attachToRoot false so the frame supplies the layout params, then added
            // by hand.
            val contentView = inflater.inflate(getLayoutResId(), contentFrame, false)
            contentFrame!!.addView(contentView)

            // Hooks run in this order: views, listeners, onViewInflated, theme, data, refresh,
            // initViews2 and onContentReady. Later hooks can rely on what the earlier ones set up.
            initViews()
            initListeners()
            onViewInflated()
            applyTheme()
            initData()
            refresh()
            initViews2()
            onContentReady()
            state = STATE_SHOWN
        }, 500)
    }

    /**
     * Wraps any adapter so its items animate in sliding up from the bottom.
     */
    fun wrapAdapter(adapter : RecyclerView.Adapter<*>) : SlideInBottomAnimationAdapter {
        return SlideInBottomAnimationAdapter(adapter)
    }
}
