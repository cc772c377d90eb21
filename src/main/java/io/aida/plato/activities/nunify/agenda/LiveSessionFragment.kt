/*
 * Shows one agenda session live. It loads the session, signs the user into a separate Firebase
 * app, then runs a video player chosen by stream type next to five tabbed sections: info, chat,
 * Q&A, polls and people. Loading runs onViewInflated, loadData, fetchSession, authenticateFirebase
 * and then initSectionViews. After that, onContentShown starts the player, the ActionCable session
 * channel and three Firebase listeners, and onPauseCleanup removes them again. Channel messages
 * and Firebase events write into LiveData objects and a shared poll list that the section
 * presenters were built with. Main-looper Handlers drive the elapsed-time clock and the
 * auto-hiding toolbar, reactions bar and expand controls.
 */
package io.aida.plato.activities.nunify.agenda

import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData

import com.addisonelliott.segmentedbutton.SegmentedButton
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.app
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Subscription

import io.aida.plato.Plato
import io.aida.plato.R.id as ResourceIds
import io.aida.plato.activities.agenda.AgendaFeatureFlags
import io.aida.plato.activities.nunify.agenda.stream.HlsVideoController
import io.aida.plato.activities.nunify.agenda.stream.OnDemandVideoController
import io.aida.plato.activities.nunify.agenda.stream.AgendaStreamPresenter
import io.aida.plato.activities.nunify.agenda.stream.VideoController
import io.aida.plato.activities.nunify.agenda.stream.WebVideoController
import io.aida.plato.activities.nunify.agenda.sessiondetail.SessionChatPresenter
import io.aida.plato.activities.nunify.agenda.sessiondetail.SessionInfoPresenter
import io.aida.plato.activities.nunify.agenda.sessiondetail.SessionPeoplePresenter
import io.aida.plato.activities.nunify.agenda.sessiondetail.SessionPollsPresenter
import io.aida.plato.activities.nunify.agenda.sessiondetail.SessionQandaView
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.helpers.ActivityLayoutHelper
import io.aida.plato.models.PostList
import io.aida.plato.models.LiveSession
import io.aida.plato.models.Poll
import io.aida.plato.models.PollList
import io.aida.plato.models.Post
import io.aida.plato.models.Question
import io.aida.plato.models.QuestionList
import io.aida.plato.models.Session
import io.aida.plato.models.SessionLiveUser
import io.aida.plato.models.SessionLiveUserList
import io.aida.plato.models.User
import io.aida.plato.models.Organisation
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.services.PollsService
import io.aida.plato.services.PosthogService
import io.aida.plato.services.PostsService
import io.aida.plato.services.ResponseCallback
import io.aida.plato.services.SessionDetailsService
import io.aida.plato.services.SessionQuestionsService
import io.aida.plato.services.SessionQuestionsUpVotesService
import io.aida.plato.services.SessionSpeakersService
import io.aida.plato.services.SessionsService
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.poll.ui.PollChangeListener
import io.aida.plato.poll.ui.PollFragment
import io.aida.plato.attendee.profile.AttendeeProfileDialog
import io.aida.plato.util.Action
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.Display
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.SafeExecutor
import io.aida.plato.util.Toaster
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

import org.threeten.bp.ZonedDateTime

/**
 * Implements PollChangeListener so that both the polls section and the channel's poll messages can
 * open a poll dialog through onPollChanged.
 */
class LiveSessionFragment : LoadingRetryFragment(), PollChangeListener {

    /**
     * Drives the elapsed clock. startElapsedTimer replaces it on every tick and stopTimer clears
     * it, so only the newest instance holds a pending tick.
     */
    private var timerHandler: Handler? = null

    /**
     * Kept so unsubscribeListeners can detach it. This is the one-shot initial load of viewers,
     * which attaches sessionUsersChildListener once it completes.
     */
    private var liveUsersListener: com.google.firebase.database.ValueEventListener? = null
    private var sessionUsersChildListener: com.google.firebase.database.ChildEventListener? = null
    private var liveSessionsChildListener: com.google.firebase.database.ChildEventListener? = null
    /**
     * Listener on the Firebase server clock offset. It is set to null on unsubscribe, so the next
     * start registers a fresh one.
     */
    private var timeOffsetListener: com.google.firebase.database.ValueEventListener? = null

    /**
     * Subscription to the session's ActionCable channel. It is created on each onContentShown and
     * handed to Plato.unsubscribe on pause.
     */
    private var channelSubscription: Subscription? = null
    private var secondarySubscription: Subscription? = null

    /**
     * Set only when fetchSession succeeds. onPauseCleanup and onContentShown check isInitialized
     * so they do nothing before then.
     */
    private lateinit var session: Session

    private lateinit var sessionsService: SessionsService
    private lateinit var pollsService: PollsService
    private lateinit var postsService: PostsService
    private lateinit var sessionQuestionsService: SessionQuestionsService
    private lateinit var sessionQuestionsUpVotesService: SessionQuestionsUpVotesService
    /**
     * Built in onCreate only when the feature config exists. onViewInflated treats an
     * uninitialised instance as the sign that the activity is finishing, and skips loading.
     */
    private lateinit var posthogService: PosthogService

    private lateinit var agendaConfig: AgendaFeatureFlags
    private lateinit var organisation: Organisation
    /**
     * Eye icon recoloured white in onCreate. refresh puts it next to the viewer count.
     */
    private lateinit var viewers: Bitmap

    /**
     * Null until initSectionViews picks the concrete player. Most uses go through ?. or as?, but
     * the raise-hand paths hard-cast it to AgendaStreamPresenter, and only for Agora sessions.
     */
    private var videoController: VideoController? = null

    private lateinit var app: com.google.firebase.FirebaseApp
    private lateinit var auth: FirebaseAuth
    private lateinit var database: com.google.firebase.database.FirebaseDatabase
    /**
     * onCreate builds every ref except this one. This one needs the session identity, so it is set
     * in initSectionViews, which is why unsubscribeListeners checks isInitialized first.
     */
    private lateinit var sessionLiveUsersRef: com.google.firebase.database.DatabaseReference
    private lateinit var orgRef: com.google.firebase.database.DatabaseReference
    private lateinit var liveSessionsRef: com.google.firebase.database.DatabaseReference
    private lateinit var timeOffsetRef: com.google.firebase.database.DatabaseReference

    /**
     * Server clock minus device clock, in milliseconds, as reported by Firebase. It stays null
     * until the first value arrives, and until then the clock text is not updated.
     */
    private var serverTimeOffset: Long? = null
    /**
     * Start of this session's broadcast. The live_sessions listener sets and clears it, and a null
     * value ends the clock's rescheduling loop.
     */
    private var sessionStartedAt: ZonedDateTime? = null

    /**
     * All five presenters are created together in createSections, once the session is known.
     */
    private lateinit var sessionSectionInfo: SessionInfoPresenter
    private lateinit var sessionSectionChat: SessionChatPresenter
    private lateinit var sessionSectionQandA: SessionQandaView
    private lateinit var sessionSectionPolls: SessionPollsPresenter
    private lateinit var sessionSectionPeople: SessionPeoplePresenter

    /**
     * Emote animations currently running. showEmote increments it and each animation's stop
     * callback decrements it, so the number running at once is capped.
     */
    private var activeReactionCount: Int = 0
    /**
     * Each of these handlers is replaced on every show, after its pending hide is cancelled, so
     * only the latest 3 s or 5 s hide fires.
     */
    private var reactionsHideHandler: Handler? = null
    private var toolbarHideHandler: Handler? = null
    private lateinit var reactionsIcon: Bitmap
    private lateinit var closeIcon: Bitmap

    /**
     * Lazily created id-to-view map behind findViewCached. It is emptied in onDestroyView because
     * its entries belong to the destroyed view tree.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Used by showControlsTimer and cleared by onPauseCleanup. Removing with null drops every
     * pending callback posted on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Current viewer states, changed through upsert and remove. The initial Firebase load replaces
     * the whole list.
     */
    private var sessionUsers = SessionLiveUserList()
    /**
     * These LiveData objects go to presenters in createSections and initSectionViews. The handlers
     * here set a new list as the value rather than changing the old one in place.
     */
    private val sessionUsersLiveData = MutableLiveData<List<SessionLiveUser>>()
    private val chatMessagesLiveData = MutableLiveData<List<Post>>()
    private val questionsLiveData = MutableLiveData<List<Question>>()
    /**
     * Passed by reference to SessionPollsPresenter and changed in place by the channel's upsert,
     * so the presenter's row indexes stay valid only while this field is not reassigned.
     */
    private var pollList = PollList()

    /** The page name the PostHog events of this screen are captured under. */
    private val analyticsId: String
        get() = getScreenName()

    /**
     * The content is already shown and the fragment resumed, so onContentShown will not come from
     * the base (fadeOutProgress or the next resume) and has to be called here.
     */
    private val isInForeground: Boolean
        get() = isContentShown() && isResumed

    /** Hides the base progress and reveals the content (once per fragment). */
    private fun onLoadComplete() = fadeOutProgress()

    override fun getLayoutResId(): Int {
        return R.layout.nunify_session
    }

    /**
     * The early return covers onCreate finding no feature config: the activity is then finishing
     * and the services were never built. Otherwise the layout is set for the current orientation
     * before the first fetch.
     */
    override fun onViewInflated() {
        super.onViewInflated()
        if (!this::posthogService.isInitialized) return
        updateOrientationLayout()
        loadData(true)
    }

    /**
     * Applies theme colours, icons and localised strings to the static views. It reads viewers, so
     * it needs onCreate to have run. The reactions and close icons are rebuilt on every call, so
     * they follow the current theme.
     */
    override fun refresh() {
        super.refresh()
        themer.applyBackground(findViewCached(ResourceIds.nunify_session_main) as RelativeLayout)
        themer.applyCardTheme(findViewCached(ResourceIds.session_details_container) as ConstraintLayout, emptyList(), emptyList())

        themer.applyCardViewTheme(
            findViewCached(ResourceIds.session_camera_preview_container) as CardView,
            emptyList(),
            emptyList()
        )
        themer.applyToolbarTheme(
            findViewCached(ResourceIds.nunify_session_top_bar) as RelativeLayout,
            listOf(findViewCached(ResourceIds.session_elapsed_timer) as TextView),
            emptyList()
        )
        (findViewCached(ResourceIds.session_live_now_text) as TextView).setTextColor(themer.whiteColor())
        (findViewCached(ResourceIds.not_streaming) as TextView).setTextColor(themer.whiteColor())
        (findViewCached(ResourceIds.waiting_for_hls_stream) as TextView).setTextColor(themer.whiteColor())
        (findViewCached(ResourceIds.num_people_text) as TextView).setTextColor(
            Display.withAlpha(
                themer.whiteColor(),
                0.7f
            )
        )
        (findViewCached(ResourceIds.num_people_icon) as ImageView).setImageBitmap(viewers)

        // The toolbar pill gets a fixed dark fill, while the reactions bar below is all white.
        themer.applyRoundedBackground(
            listOf(findViewCached(ResourceIds.nunify_session_agora_toolbar) as LinearLayout),
            themer.parseColor("#24243a"),
            themer.whiteColor(),
            themer.parseColor("#24243a")
        )
        themer.applyRoundedBackground(
            listOf(findViewCached(ResourceIds.nunify_session_agora_reactions_bar) as LinearLayout),
            themer.whiteColor(),
            themer.whiteColor(),
            themer.whiteColor()
        )
        reactionsIcon = Display.setIconColor(activity, R.drawable.happy_selected, themer.whiteColor())
        closeIcon = Display.setIconColor(activity, R.drawable.modal_close, themer.textOnPrimaryColor)
        (findViewCached(ResourceIds.nunify_session_reactions_button) as ImageView).setImageBitmap(
            reactionsIcon
        )
        (findViewCached(ResourceIds.close_no_toolbar) as ImageView).setImageBitmap(closeIcon)

        (findViewCached(ResourceIds.segemented_button_group) as SegmentedButtonGroup).setBorder(
            Display.dpToPx(requireActivity(), 1),
            themer.primaryColor(), 0, 0
        )
        (findViewCached(ResourceIds.segemented_button_group) as SegmentedButtonGroup).setDivider(
            themer.primaryColor(),
            Display.dpToPx(requireActivity(), 1), 0, 0
        )
        // All five tabs share one scheme: background and text colours when idle, primary colour
        // and selected text colour when chosen.
        styleSegmentedButton(findViewCached(ResourceIds.session_info_button) as SegmentedButton)
        styleSegmentedButton(findViewCached(ResourceIds.session_chat_button) as SegmentedButton)
        styleSegmentedButton(findViewCached(ResourceIds.session_qanda_button) as SegmentedButton)
        styleSegmentedButton(findViewCached(ResourceIds.session_polls_button) as SegmentedButton)
        styleSegmentedButton(findViewCached(ResourceIds.session_people_button) as SegmentedButton)

        (findViewCached(ResourceIds.session_info_button) as SegmentedButton).setDrawable(
            resources.getDrawable(
                R.drawable.nunify_info,
                null
            )
        )
        (findViewCached(ResourceIds.session_chat_button) as SegmentedButton).setDrawable(
            resources.getDrawable(
                R.drawable.nunify_chat,
                null
            )
        )
        (findViewCached(ResourceIds.session_qanda_button) as SegmentedButton).setDrawable(
            resources.getDrawable(
                R.drawable.question,
                null
            )
        )
        (findViewCached(ResourceIds.session_polls_button) as SegmentedButton).setDrawable(
            resources.getDrawable(
                R.drawable.nunify_polls,
                null
            )
        )
        (findViewCached(ResourceIds.session_people_button) as SegmentedButton).setDrawable(
            resources.getDrawable(
                R.drawable.person,
                null
            )
        )

        (findViewCached(ResourceIds.not_streaming) as TextView).text =
            localiser.getString("session.message.not_broadcasting")
        (findViewCached(ResourceIds.waiting_for_hls_stream) as TextView).text =
            localiser.getString("session.message.connecting")
        (findViewCached(ResourceIds.session_live_now_text) as TextView).text =
            localiser.getString("session.labels.live_now")
    }

    /**
     * Resets to the loading state: top bar and content hidden, retry hidden, spinner running. Then
     * it starts the fetch; fetchSession reverses these visibilities on either result.
     */
    override fun loadData(refreshing: Boolean) {
        findViewCached(ResourceIds.nunify_session_top_bar)!!.visibility = View.GONE
        findViewCached(ResourceIds.constraint_layout_container)!!.visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE
        progressWheel.spin()

        fetchSession()
    }

    /**
     * Results arriving after the view is gone are dropped by the isViewReady() checks.
     */
    private fun fetchSession() {
        sessionsService.fetch(
            itemId,
            object : ResponseCallback<String> {
                // On failure the retry overlay replaces the loading one. onLoadComplete still runs
                // so the base progress goes away and the retry is visible.
                override fun onFailure(messages: List<String>?) {
                    if (isViewReady()) {
                        Toaster.show(activity, localiser.getString("session.message.error"))
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                        onLoadComplete()
                    }
                }

                override fun onSuccess(currentResponse: String) {
                    if (isViewReady()) {
                        loadingOverlay.visibility = View.GONE
                        findViewCached(ResourceIds.nunify_session_top_bar)!!.visibility = View.VISIBLE
                        findViewCached(ResourceIds.constraint_layout_container)!!.visibility = View.VISIBLE

                        // The session is parsed and prepared before the Firebase sign-in, since
                        // initSectionViews and every later step read it.
                        session = Session(JsonParser.parseObject(currentResponse))
                        session.prepare()
                        authenticateFirebase()
                    }
                }
            })
    }

    /**
     * The Q&A services are built here rather than in onCreate because they need the session
     * identity. The presenters share this fragment's LiveData and poll list, which the channel and
     * Firebase handlers update; the info tab opens first.
     */
    private fun createSections() {
        sessionQuestionsService =
            SessionQuestionsService(requireActivity(), featureId, session.identity, level)
        sessionQuestionsUpVotesService =
            SessionQuestionsUpVotesService(requireActivity(), level, featureId, session.identity)

        sessionSectionInfo = SessionInfoPresenter(
            requireActivity(),
            this,
            level,
            requireView(),
            themer,
            localiser,
            sessionsService,
            userService,
            session
        )

        sessionSectionChat = SessionChatPresenter(
            requireActivity(), this,
            level,
            requireView(),
            themer,
            localiser,
            agendaConfig,
            sessionsService,
            userService,
            postsService,
            session,
            chatMessagesLiveData
        )

        sessionSectionQandA = SessionQandaView(
            requireActivity(),
            this,
            level,
            requireView(),
            themer,
            localiser,
            sessionsService,
            userService,
            sessionQuestionsService,
            sessionQuestionsUpVotesService,
            session,
            questionsLiveData
        )
        sessionSectionPolls = SessionPollsPresenter(
            requireActivity(),
            this,
            level,
            requireView(),
            featureId,
            themer,
            localiser,
            sessionsService,
            userService,
            pollsService,
            session,
            pollList
        )
        sessionSectionPeople = SessionPeoplePresenter(
            requireActivity(),
            this,
            level,
            requireView(),
            themer,
            localiser,
            agendaConfig,
            sessionsService,
            userService,
            session,
            sessionUsersLiveData
        )

        showSection("SessionInfo")
    }

    /**
     * Hides all five containers, then shows the one named, so an unknown name leaves all five
     * hidden. Each tap re-enters its presenter through that presenter's own method: show,
     * initialize or start.
     */
    private fun showSection(section: String) {
        findViewCached(ResourceIds.session_info_container)!!.visibility = View.GONE
        findViewCached(ResourceIds.session_chat_container)!!.visibility = View.GONE
        findViewCached(ResourceIds.session_qanda_container)!!.visibility = View.GONE
        findViewCached(ResourceIds.session_polls_container)!!.visibility = View.GONE
        findViewCached(ResourceIds.session_people_container)!!.visibility = View.GONE

        if (section == "SessionInfo") {
            findViewCached(ResourceIds.session_info_container)!!.visibility = View.VISIBLE
            sessionSectionInfo.show()
        }
        if (section == "SessionChat") {
            findViewCached(ResourceIds.session_chat_container)!!.visibility = View.VISIBLE
            sessionSectionChat.show()
        }
        if (section == "SessionQandA") {
            findViewCached(ResourceIds.session_qanda_container)!!.visibility = View.VISIBLE
            sessionSectionQandA.initialize()
        }
        if (section == "SessionPolls") {
            findViewCached(ResourceIds.session_polls_container)!!.visibility = View.VISIBLE
            sessionSectionPolls.start()
        }
        if (section == "SessionPeople") {
            findViewCached(ResourceIds.session_people_container)!!.visibility = View.VISIBLE
            sessionSectionPeople.start()
        }
    }

    /**
     * Landscape pins the video to all four sides of the container and goes full screen with no top
     * bar. Portrait pins it to top, start and end at a 4:3 ratio and shows the bars again. In
     * both, the details panel runs from the video's bottom to the container's bottom, so in
     * landscape its top lands at the container's bottom. Each call also logs the orientation to
     * PostHog, including the first call from onViewInflated.
     */
    private fun updateOrientationLayout() {
        val configuration = requireActivity().resources.configuration
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        // Constraint sides: 3 = top, 4 = bottom, 6 = start, 7 = end
        if (isLandscape) {
            posthogService.capture(analyticsId, "orientation-change-landscape")
            findViewCached(ResourceIds.nunify_session_top_bar)!!.visibility = View.GONE

            requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            // actionBar is the platform action bar, so ?. skips this when the activity has none.
            requireActivity().actionBar?.hide()

            // A fresh ConstraintSet holds only the links below and is then applied to the
            // container.
            val constraintSet = androidx.constraintlayout.widget.ConstraintSet()

            // Set playback to fill the constraint layout
            constraintSet.connect(
                findViewCached(ResourceIds.video_container)!!.id, 6,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 6
            )
            constraintSet.connect(
                findViewCached(ResourceIds.video_container)!!.id, 7,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 7
            )
            constraintSet.connect(
                findViewCached(ResourceIds.video_container)!!.id, 3,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 3
            )
            constraintSet.connect(
                findViewCached(ResourceIds.video_container)!!.id, 4,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 4
            )
            // Align sub-container to the playback view
            constraintSet.connect(
                findViewCached(ResourceIds.session_details_container)!!.id, 3,
                findViewCached(ResourceIds.video_container)!!.id, 4
            )
            constraintSet.connect(
                findViewCached(ResourceIds.session_details_container)!!.id, 6,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 6
            )
            constraintSet.connect(
                findViewCached(ResourceIds.session_details_container)!!.id, 7,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 7
            )
            constraintSet.connect(
                findViewCached(ResourceIds.session_details_container)!!.id, 4,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 4
            )
            constraintSet.applyTo(findViewCached(ResourceIds.constraint_layout_container) as ConstraintLayout)

        } else {
            posthogService.capture(analyticsId, "orientation-change-portrait")
            requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            requireActivity().actionBar?.show()
            findViewCached(ResourceIds.nunify_session_top_bar)!!.visibility = View.VISIBLE

            val constraintSet = androidx.constraintlayout.widget.ConstraintSet()

            // Set playback to the top and fit to constraint layout
            constraintSet.connect(
                findViewCached(ResourceIds.video_container)!!.id, 6,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 6
            )
            constraintSet.connect(
                findViewCached(ResourceIds.video_container)!!.id, 7,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 7
            )
            constraintSet.connect(
                findViewCached(ResourceIds.video_container)!!.id, 3,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 3
            )
            // With width tied to the container, the height follows the ratio when it is left to
            // constraints. For example, a 1080 px wide container gives an 810 px tall video.
            constraintSet.setDimensionRatio(findViewCached(ResourceIds.video_container)!!.id, "4:3")

            // Align sub-container to the playback view
            constraintSet.connect(
                findViewCached(ResourceIds.session_details_container)!!.id, 3,
                findViewCached(ResourceIds.video_container)!!.id, 4
            )
            constraintSet.connect(
                findViewCached(ResourceIds.session_details_container)!!.id, 6,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 6
            )
            constraintSet.connect(
                findViewCached(ResourceIds.session_details_container)!!.id, 7,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 7
            )
            constraintSet.connect(
                findViewCached(ResourceIds.session_details_container)!!.id, 4,
                findViewCached(ResourceIds.constraint_layout_container)!!.id, 4
            )
            constraintSet.applyTo(findViewCached(ResourceIds.constraint_layout_container) as ConstraintLayout)
        }
    }

    /**
     * Must run after the session is set and before onContentShown. It sets sessionLiveUsersRef for
     * listenSessionUsers and the controller that show, release and the stream callbacks use. The
     * branches are checked in order: an Agora session wins over the on-demand and web flags, and
     * anything else falls back to HLS, the only controller given orgRef.
     */
    private fun initSectionViews() {
        createSections()
        sessionLiveUsersRef = orgRef.child("slive_users/${session.identity}")
        videoController = when {
            session.isAgoraStream -> {
                AgendaStreamPresenter(
                    requireActivity(),
                    level,
                    this,
                    requireView(),
                    themer,
                    localiser,
                    sessionsService,
                    userService,
                    session,
                    sessionUsersLiveData
                )
            }

            session.isOnDemandStream -> {
                OnDemandVideoController(
                    requireActivity(),
                    requireView(),
                    sessionsService,
                    userService,
                    session
                )
            }

            session.isWebStream -> {
                WebVideoController(
                    requireActivity(),
                    requireView(),
                    sessionsService,
                    userService,
                    session
                )
            }

            else -> {
                HlsVideoController(
                    requireActivity(),
                    requireView(),
                    sessionsService,
                    userService,
                    session,
                    orgRef
                )
            }
        }
    }

    /**
     * Tells the player the stream has ended. onPauseCleanup calls it right after release.
     */
    private fun stopCurrentSection() {
        videoController?.onStreamStopped()
    }

    /**
     * Undoes onContentShown: the player is released, the channel and Firebase listeners are
     * removed, and the pending controls hide and clock tick are dropped. Before the session loads
     * none of these exist, so the guard skips everything.
     */
    override fun onPauseCleanup() {
        if (this::session.isInitialized) {
            videoController?.release()
            stopCurrentSection()
            unsubscribeChannel()
            unsubscribeListeners()

            mainHandler.removeCallbacksAndMessages(null)
            stopTimer()
        }
    }

    /**
     * Starts everything onPauseCleanup stops. The base class calls it when content appears or on
     * resume, and authenticateFirebase calls it when loading finishes while the screen is already
     * visible.
     */
    override fun onContentShown() {
        if (this::session.isInitialized) {
            videoController?.show()
            initChannel()
            startListeners()
            showControlsTimer()
        }
    }

    override fun initData() {
        (findViewCached(ResourceIds.close_no_toolbar) as ImageView).setOnClickListener {
            activity?.finish()
        }
        (findViewCached(ResourceIds.video_container) as ConstraintLayout).setOnClickListener {
            // Tapping the video brings the expand controls and toolbar back and restarts their 5 s
            // hide.
            showControlsTimer()
        }

        (findViewCached(ResourceIds.session_info_button) as SegmentedButton).setOnClickListener {
            showSection("SessionInfo")
        }
        (findViewCached(ResourceIds.session_chat_button) as SegmentedButton).setOnClickListener {
            showSection("SessionChat")
        }
        (findViewCached(ResourceIds.session_qanda_button) as SegmentedButton).setOnClickListener {
            showSection("SessionQandA")
        }
        (findViewCached(ResourceIds.session_polls_button) as SegmentedButton).setOnClickListener {
            showSection("SessionPolls")
        }
        (findViewCached(ResourceIds.session_people_button) as SegmentedButton).setOnClickListener {
            showSection("SessionPeople")
        }

        (findViewCached(ResourceIds.reaction_clap) as ImageView).setOnClickListener {
            // The emote is shown locally at once and the send result is ignored. The channel's
            // reaction branch skips messages from the same user, so the local emote is not drawn
            // twice.
            showReactions()
            showEmote("clap")
            sessionsService.sendReaction(session.identity, "clap", object : ResponseCallback<String> {
                override fun onFailure(messages: List<String>?) {}
                override fun onSuccess(currentResponse: String) {}
            })
        }
        (findViewCached(ResourceIds.reaction_laugh) as ImageView).setOnClickListener {
            showReactions()
            showEmote("laugh")
            sessionsService.sendReaction(session.identity, "laugh", object : ResponseCallback<String> {
                override fun onFailure(messages: List<String>?) {}
                override fun onSuccess(currentResponse: String) {}
            })
        }
        (findViewCached(ResourceIds.reaction_love) as ImageView).setOnClickListener {
            showReactions()
            showEmote("love")
            sessionsService.sendReaction(session.identity, "love", object : ResponseCallback<String> {
                override fun onFailure(messages: List<String>?) {}
                override fun onSuccess(currentResponse: String) {}
            })
        }
        (findViewCached(ResourceIds.reaction_thumbs_up) as ImageView).setOnClickListener {
            showReactions()
            showEmote("thumbs-up")
            sessionsService.sendReaction(session.identity, "thumbs-up", object : ResponseCallback<String> {
                override fun onFailure(messages: List<String>?) {}
                override fun onSuccess(currentResponse: String) {}
            })
        }
        (findViewCached(ResourceIds.nunify_session_reactions_button) as ImageView).setOnClickListener {
            showReactions()
        }
    }

    /**
     * Opens the poll in a PollFragment dialog and passes the poll serialised with toString. The
     * poll identity is the fragment tag, and nothing happens once the activity is gone.
     */
    override fun onPollChanged(poll: Poll) {
        activity?.supportFragmentManager?.let { fragmentManager ->
            val pollFragment = PollFragment()
            val bundle = Bundle()
            ArgumentsHelper.putLevel(bundle, level)
            bundle.putString("feature_id", featureId)
            bundle.putString("item", poll.toString())
            pollFragment.arguments = bundle
            pollFragment.loadContent()
            pollFragment.show(fragmentManager, poll.identity)
        }
    }

    /**
     * Same pattern for an attendee profile: the user is passed as a string and the user id is the
     * tag.
     */
    fun showUserDialog(user: User) {
        activity?.supportFragmentManager?.let { fragmentManager ->
            val profileDialog = AttendeeProfileDialog()
            val bundle = Bundle()
            ArgumentsHelper.putLevel(bundle, level)
            bundle.putString("user", user.toString())
            profileDialog.arguments = bundle
            profileDialog.loadContent()
            profileDialog.show(fragmentManager, user.id)
        }
    }

    /**
     * Reads the config for featureId. Without it the activity finishes and the services stay
     * unbuilt, which onViewInflated checks. The icon and Firebase setup below runs either way, on
     * a named FirebaseApp kept apart from the default one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organisation = level.createDatabase(requireActivity()).currentOrganisation()
        val serviceConfig = organisation.getFeature(featureId)
        if (serviceConfig != null) {
            agendaConfig = AgendaFeatureFlags(serviceConfig.featureConfig)
            sessionsService = SessionsService(requireActivity(), featureId, level)
            SessionDetailsService(requireActivity(), featureId, level)
            ActivityLayoutHelper(activity)
            SessionSpeakersService(requireActivity(), featureId, level)
            postsService = PostsService(requireActivity(), featureId, level)
            pollsService = PollsService(requireActivity(), featureId, level)

            posthogService =
                PosthogService(requireActivity(), level)

            Display.setIconColor(
                activity,
                R.drawable.location_black_filled,
                themer.textOnCardColor
            )
            Display.setIconColor(
                activity,
                R.drawable.faqs_more,
                themer.textOnCardColor
            )
        } else {
            activity?.finish()
        }
        Display.setIconColor(
            activity,
            R.drawable.enlarge,
            themer.whiteColor()
        )
        Display.setIconColor(
            activity,
            R.drawable.compress,
            themer.whiteColor()
        )

        viewers = Display.setIconColor(
            activity,
            R.drawable.view,
            themer.whiteColor()
        )

        app = com.google.firebase.ktx.Firebase.app("nunify-fb")
        auth = FirebaseAuth.getInstance(app)
        database = com.google.firebase.ktx.Firebase.database(
            app,
            "https://realtime-db.example/"
        )

        // Every path is under the organisation's node except the Firebase-provided .info path,
        // which reports the local clock offset.
        orgRef = database.getReference("orgs/" + level.organisationId)
        liveSessionsRef = orgRef.child("live_sessions")
        timeOffsetRef = database.getReference("/.info/serverTimeOffset")

        // The keep-screen-on flag goes on the activity window while a session may be playing.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun initChannel() {
        subscribeSessionChannel()
    }

    /**
     * Subscribes with the session id as session_id. Every callback hops to the UI thread because
     * presenters, views and LiveData.setValue are used there, and the hop is skipped if the
     * activity is gone.
     */
    private fun subscribeSessionChannel() {
        val channel = Channel("SessionChannel")
        channel.addParam("session_id", session.identity)
        channelSubscription = Plato.subscribe(channel)
        channelSubscription?.onConnected {
            activity?.runOnUiThread {
                posthogService.capture(analyticsId, "session-channel-connected")
            }
        }

        channelSubscription?.onReceived { data ->
            activity?.runOnUiThread {

                // Each message carries a type key, k. The branches below are separate ifs matched
                // on that key, and each checks isViewReady before touching views.
                val key = data.asJsonObject.getAsJsonPrimitive("k").asString

                // Chat message
                if (key == "c" && isViewReady()) {
                    val comment =
                        Post(JsonParser.parseObject(data.asJsonObject.getAsJsonObject("d").toString()))
                    val currentUser = userService.getCurrentUser()
                    // The author's own posts are ignored, and nothing happens without a signed-in
                    // user. The list is copied, the new post is put first and the copy is set, so
                    // observers get a new list before the chat section is told.
                    if (currentUser != null && currentUser.id != comment.getUser().id) {
                        val commentList = chatMessagesLiveData.value?.let { PostList(it) } ?: PostList()
                        commentList.add(0, comment)
                        chatMessagesLiveData.setValue(commentList)
                        sessionSectionChat.onNewMessage()
                    }
                }

                // Reaction
                if (key == "e" && isViewReady()) {
                    // t names the reaction passed to showEmote, and u is the sender's id.
                    val reaction = data.asJsonObject.getAsJsonPrimitive("t").asString
                    val from = data.asJsonObject.getAsJsonPrimitive("u").asString
                    val isSelf = userService.getCurrentUser()?.id == from
                    if (!isSelf) {
                        showEmote(reaction)
                    }
                }

                // Question
                if (key == "q" && isViewReady()) {
                    val question =
                        Question(JsonParser.parseObject(data.asJsonObject.getAsJsonObject("d").toString()))

                    val currentUser = userService.getCurrentUser()

                    // Questions are merged only when a current user exists, because
                    // addOrReplaceQuestion takes that user.
                    if (currentUser != null) {
                        val questionList = questionsLiveData.value?.let { QuestionList(it) } ?: QuestionList()
                        // addOrReplaceQuestion reports whether the question is new. Only new questions
                        // trigger the section's notification; updates just refresh the list.
                        val isNew = questionList.addOrReplaceQuestion(question, currentUser)
                        questionsLiveData.setValue(questionList)
                        if (isNew) {
                            sessionSectionQandA.scrollToTop()
                        }
                    }
                }

                // Mute
                if (key == "ma") {
                    // For ma, the user in u is spared: every other user on an Agora stream is
                    // muted and shown the toolbar. With any other controller the as? cast gives
                    // null and nothing happens.
                    val receiverUser = data.asJsonObject.getAsJsonPrimitive("u").asString
                    if (isViewReady()) {
                        val currentUser = userService.getCurrentUser()
                        if (currentUser != null && currentUser.id != receiverUser) {
                            (videoController as? AgendaStreamPresenter)
                                ?.let {
                                    posthogService.capture(analyticsId, "remote-mute")
                                    it.onMuteRequested()
                                    showToolbar()
                                }
                        }
                    }
                }

                // Mute Specific
                if (key == "am") {
                    // Unlike ma, am and au act only on the one user named in u.
                    val muteUserID = data.asJsonObject.get("u").asString
                    if (isViewReady()) {
                        val currentUser = userService.getCurrentUser()
                        if (currentUser != null && currentUser.id == muteUserID) {
                            (videoController as? AgendaStreamPresenter)
                                ?.let {
                                    posthogService.capture(analyticsId, "remote-mute")
                                    it.onMuteRequested()
                                    showToolbar()
                                }
                        }
                    }
                }

                // Un-mute
                if (key == "au") {
                    val receiverUser = data.asJsonObject.getAsJsonPrimitive("u").asString
                    if (isViewReady()) {
                        val currentUser = userService.getCurrentUser()
                        if (currentUser != null && currentUser.id == receiverUser) {
                            (videoController as? AgendaStreamPresenter)
                                ?.let {
                                    posthogService.capture(analyticsId, "remote-unmute")
                                    it.requestUnmuteAudio()
                                    showToolbar()
                                }
                        }
                    }
                }

                // Poll
                if (key == "p" && isViewReady()) {
                    val poll = Poll(JsonParser.parseObject(data.asJsonObject.getAsJsonObject("d").toString()))
                    // upsert returns -1 when the poll was not in the list (it is then put first). An unknown poll updates
                    // the section and opens it as a dialog; a known one refreshes only its row and
                    // is broadcast as an update.
                    val index = pollList.upsert(poll)
                    if (index == -1) {
                        sessionSectionPolls.onPollInserted()
                        onPollChanged(poll)
                    } else {
                        sessionSectionPolls.onPollChanged(index)
                        // Subscribers to PostEvent get the updated poll as JSON, with the poll
                        // item type.
                        de.greenrobot.event.EventBus.getDefault().post(
                            PostEvent(poll.toString(), Poll.itemType())
                        )
                    }
                }

            }
        }
        channelSubscription?.onDisconnected {
            activity?.runOnUiThread {
                // Connection problems are only reported, to Sentry and PostHog, inside
                // SafeExecutor.runSafely. No reconnect is attempted here.
                SafeExecutor.runSafely(object : Action {
                    override fun execute() {
                        io.sentry.Sentry.capture("Session Channel Subscription Disconnected - " + session.identity)
                        posthogService.capture(analyticsId, "session-channel-disconnected")
                    }
                })
            }
        }
        channelSubscription?.onFailed {
            activity?.runOnUiThread {
                SafeExecutor.runSafely(object : Action {
                    override fun execute() {
                        posthogService.capture(analyticsId, "session-channel-failed")
                        io.sentry.Sentry.capture("Session Channel Subscription Failed - " + session.identity)
                    }
                })
            }
        }
        channelSubscription?.onRejected {
            activity?.runOnUiThread {
                SafeExecutor.runSafely(object : Action {
                    override fun execute() {
                        posthogService.capture(analyticsId, "session-channel-rejected")
                        io.sentry.Sentry.capture("Session Channel Subscription Rejected - " + session.identity)
                    }
                })
            }
        }
    }

    /**
     * Together these feed the live clock: live_sessions supplies the start time and the offset
     * adjusts it, while the users listener drives the viewer count and raise-hand state.
     */
    private fun startListeners() {
        listenLiveSessions()
        listenSessionUsers()
        listenServerTimeOffset()
    }

    /**
     * Loads the current viewers once, then attaches the child listener from inside that callback,
     * so changes are handled only after the initial state. When a child listener attaches,
     * Firebase replays onChildAdded for every existing child, and those replays go through upsert
     * like any other update.
     */
    private fun listenSessionUsers() {
        sessionUsersChildListener = object : com.google.firebase.database.ChildEventListener {
            override fun onChildChanged(snapshot: com.google.firebase.database.DataSnapshot, previousChildName: String?) {
                val data = snapshot.value
                if (data != null && isViewReady()) {
                    // Snapshot values arrive as plain maps, so they are turned into JSON with Gson
                    // for SessionLiveUser to parse.
                    val state = SessionLiveUser(JsonParser.parseObject(com.google.gson.Gson().toJson(data).toString()))
                    sessionUsers.upsert(state)
                    // The shown count is the size of withUsers, not of every raw state.
                    val userStates = sessionUsers.withUsers()
                    sessionUsersLiveData.postValue(userStates)
                    (findViewCached(ResourceIds.num_people_text) as TextView).setText(
                        userStates.size.toString()
                    )

                    // Raised hand states: 0 = lowered, 2 = allowed, 3 = ended
                    if (session.isAgoraStream && (state.raiseHand == 0 || state.raiseHand == 2 || state.raiseHand == 3)) {
                        // The hard casts below rely on the isAgoraStream check, because
                        // initSectionViews builds AgendaStreamPresenter in exactly that case. Only
                        // the current user's own entry triggers these actions.
                        val user = state.user
                        if (user != null) {
                            val currentUser = userService.getCurrentUser()
                            if (currentUser != null && currentUser.id == user.id) {
                                if (state.raiseHand == 0) {
                                    posthogService.capture(analyticsId, "raise-hand-lower-recd")
                                    (videoController as AgendaStreamPresenter).onAdminLoweredHand()
                                } else if (state.raiseHand == 2) {
                                    posthogService.capture(analyticsId, "raise-hand-allow-recd")
                                    (videoController as AgendaStreamPresenter).resumePreview()
                                } else if (state.raiseHand == 3) {
                                    posthogService.capture(analyticsId, "raise-hand-end-recd")
                                    (videoController as AgendaStreamPresenter).endHandRaise()
                                }
                            }
                        }
                    }
                }
            }

            override fun onChildAdded(snapshot: com.google.firebase.database.DataSnapshot, previousChildName: String?) {
                if (isViewReady()) {
                    snapshot.value?.let { data ->
                        val state = SessionLiveUser(JsonParser.parseObject(com.google.gson.Gson().toJson(data).toString()))
                        sessionUsers.upsert(state)
                        val userStates = sessionUsers.withUsers()
                        sessionUsersLiveData.postValue(userStates)
                        (findViewCached(ResourceIds.num_people_text) as TextView).setText(
                            userStates.size.toString()
                        )

                        if (session.isAgoraStream && (state.raiseHand == 0 || state.raiseHand == 2 || state.raiseHand == 3)) {
                            val user = state.user
                            if (user != null) {
                                val currentUser = userService.getCurrentUser()
                                if (currentUser != null && currentUser.id == user.id) {
                                    // On add, state 2 resumes the preview, and both 0 and 3 take
                                    // the end-hand-raise path.
                                    if (state.raiseHand == 2) {
                                        posthogService.capture(analyticsId, "raise-hand-allow-recd")
                                        (videoController as AgendaStreamPresenter).resumePreview()
                                    } else {
                                        posthogService.capture(analyticsId, "raise-hand-end-recd")
                                        (videoController as AgendaStreamPresenter).endHandRaise()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}

            // The removed entry is rebuilt from the snapshot and passed to remove. The LiveData
            // and count then refresh the same way as on add.
            override fun onChildRemoved(snapshot: com.google.firebase.database.DataSnapshot) {
                if (isViewReady()) {
                    snapshot.value?.let { data ->
                        sessionUsers.remove(SessionLiveUser(JsonParser.parseObject(com.google.gson.Gson().toJson(data).toString())))
                        val userStates = sessionUsers.withUsers()
                        sessionUsersLiveData.postValue(userStates)
                        (findViewCached(ResourceIds.num_people_text) as TextView).setText(
                            userStates.size.toString()
                        )
                    }
                }
            }

            override fun onChildMoved(snapshot: com.google.firebase.database.DataSnapshot, previousChildName: String?) {}
        }

        // The initial snapshot replaces sessionUsers with a new list. The count text is left to
        // the child events that follow.
        liveUsersListener = object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
                if (isViewReady()) {
                    if (snapshot.value != null) {
                        val userStates = snapshot.children.map { child ->
                            SessionLiveUser(JsonParser.parseObject(com.google.gson.Gson().toJson(child.value).toString()))
                        }
                        sessionUsers = SessionLiveUserList(userStates)
                        sessionUsersLiveData.postValue(sessionUsers)
                    }
                    // Attached even when the node is empty, so the first viewer to join still
                    // arrives as a child add.
                    sessionLiveUsersRef.addChildEventListener(sessionUsersChildListener!!)
                }
            }

            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
            }
        }
        // Single-value read: it fires once, and the child listener takes over from there.
        sessionLiveUsersRef.addListenerForSingleValueEvent(liveUsersListener!!)
    }

    /**
     * live_sessions has one child per live session, keyed by session id, with its start time as a
     * string. Adding this session's entry starts the player and the clock, and removing it stops
     * them. Entries for other sessions are ignored, and onChildChanged does nothing.
     */
    private fun listenLiveSessions() {
        liveSessionsChildListener = object : com.google.firebase.database.ChildEventListener {
            override fun onChildAdded(snapshot: com.google.firebase.database.DataSnapshot, previousChildName: String?) {
                if (isViewReady()) {
                    snapshot.value?.let {
                        // Key and value are packed into JSON so LiveSession can parse the start
                        // time like any other model.
                        val jsonObjectBuilder = JsonBuilder()
                        jsonObjectBuilder.put("id", snapshot.key!!)
                        jsonObjectBuilder.put("started_at", it as String)
                        LiveSession(jsonObjectBuilder.build()).apply {
                            if (this.id == session.identity) {
                                posthogService.capture(analyticsId, "session-started")
                                videoController?.onStreamStarted()
                                // The start time must be stored before startElapsedTimer runs,
                                // because each tick reads it.
                                sessionStartedAt = this.startedAt
                                startElapsedTimer()
                                (findViewCached(ResourceIds.session_elapsed_timer) as TextView).visibility =
                                    View.VISIBLE
                                (findViewCached(ResourceIds.session_live_now_text) as TextView).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                }
            }

            override fun onChildRemoved(snapshot: com.google.firebase.database.DataSnapshot) {
                if (isViewReady()) {
                    snapshot.value?.let {
                        val jsonObjectBuilder = JsonBuilder()
                        jsonObjectBuilder.put("id", snapshot.key!!)
                        jsonObjectBuilder.put("started_at", it as String)
                        LiveSession(jsonObjectBuilder.build()).apply {
                            if (this.id == session.identity) {
                                posthogService.capture(analyticsId, "session-stopped")
                                videoController?.onStreamStopped()
                                sessionStartedAt = null
                                // INVISIBLE keeps the clock's space in the top bar, while GONE
                                // takes the live label out of layout.
                                stopTimer()
                                (findViewCached(ResourceIds.session_elapsed_timer) as TextView).visibility =
                                    View.INVISIBLE
                                (findViewCached(ResourceIds.session_live_now_text) as TextView).visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            }

            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
            override fun onChildChanged(snapshot: com.google.firebase.database.DataSnapshot, previousChildName: String?) {}
            override fun onChildMoved(snapshot: com.google.firebase.database.DataSnapshot, previousChildName: String?) {}
        }

        liveSessionsRef.addChildEventListener(liveSessionsChildListener!!)
    }

    /**
     * Shows the reactions bar and restarts its 3 s hide, so each tap keeps it open for 3 s from
     * that moment.
     */
    private fun showReactions() {
        if (!isViewReady()) return
        reactionsHideHandler?.removeCallbacksAndMessages(null)

        reactionsHideHandler = Handler(
            Looper.getMainLooper()
        )
        reactionsHideHandler?.postDelayed(object : Runnable {
            override fun run() {
                if (isViewReady()) {
                    findViewCached(ResourceIds.nunify_session_agora_reactions_bar)!!.visibility = View.GONE
                }
            }
        }, 3000)

        findViewCached(ResourceIds.nunify_session_agora_reactions_bar)!!.visibility = View.VISIBLE
    }

    /**
     * Stays registered for as long as the screen is shown, so the clock uses the latest offset.
     * The value is in milliseconds and is cast to Long.
     */
    private fun listenServerTimeOffset() {
        timeOffsetListener = timeOffsetRef.addValueEventListener(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
                snapshot.value?.let {
                    serverTimeOffset = it as Long
                }
            }

            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed tree, so the map is emptied before another view is
        // inflated.
        clearCache()
    }

    /**
     * Returns the cached view for an id and looks it up in the current view on a miss. It returns
     * null when the fragment has no view. An id missing from the layout stores null, which counts
     * as a miss, so that id is searched again on every call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            val containerView: View = getView() ?: return null
            view = containerView.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun initViews2() {}

    override fun clearCache() {
        viewCache?.clear()
    }

    /**
     * Shows the expand controls for 5 s, only for expandable sessions, and then shows the toolbar.
     * It clears every callback on mainHandler, so repeated taps keep moving the hide 5 s further
     * out.
     */
    private fun showControlsTimer() {
        if (!isViewReady()) return
        if (session.isExpandable) {
            findViewCached(ResourceIds.expand_collapse_container)!!.visibility = View.VISIBLE
        }
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                if (isViewReady()) {
                    findViewCached(ResourceIds.expand_collapse_container)!!.visibility = View.GONE
                }
            }
        }, 5000)

        showToolbar()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the constraints, then tells the player whether the new orientation is
        // landscape.
        updateOrientationLayout()
        videoController?.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Shows the toolbar for 5 s. If the reactions bar is still open when the timer fires, it calls
     * itself and waits another 5 s instead of hiding. For example, a tap at 0 s opens both bars,
     * the reactions bar hides at 3 s and the toolbar at 5 s.
     */
    private fun showToolbar() {
        if (!isViewReady()) return

        toolbarHideHandler?.removeCallbacksAndMessages(null)

        toolbarHideHandler = Handler(
            Looper.getMainLooper()
        )
        toolbarHideHandler?.postDelayed(object : Runnable {
            override fun run() {
                if (isViewReady()) {
                    // Keep the toolbar while the reactions bar is still open
                    if ((findViewCached(ResourceIds.nunify_session_agora_reactions_bar) as LinearLayout).visibility == View.VISIBLE) {
                        showToolbar()
                    } else {
                        (findViewCached(ResourceIds.nunify_session_agora_toolbar) as LinearLayout).visibility =
                            View.GONE
                    }
                }
            }
        }, 5000)

        (findViewCached(ResourceIds.nunify_session_agora_toolbar) as LinearLayout).visibility = View.VISIBLE
    }

    /**
     * Each ref is checked because a pause can come before onCreate or initSectionViews has set it.
     * Listeners that were never created are skipped by let.
     */
    private fun unsubscribeListeners() {
        if (this::sessionLiveUsersRef.isInitialized) {
            liveUsersListener?.let {
                sessionLiveUsersRef.removeEventListener(it)
            }
        }
        if (this::sessionLiveUsersRef.isInitialized) {
            sessionUsersChildListener?.let {
                sessionLiveUsersRef.removeEventListener(it)
            }
        }
        if (this::liveSessionsRef.isInitialized) {
            liveSessionsChildListener?.let {
                liveSessionsRef.removeEventListener(it)
            }
        }
        if (this::timeOffsetRef.isInitialized) {
            timeOffsetListener?.let {
                timeOffsetRef.removeEventListener(it)
            }
            // Cleared so the next start registers a new listener.
            timeOffsetListener = null
        }
    }

    private fun unsubscribeChannel() {
        Plato.unsubscribe(channelSubscription)
        Plato.unsubscribe(secondarySubscription)
    }

    private fun styleSegmentedButton(button: SegmentedButton) {
        button.setBackgroundColor(themer.backgroundColor())
        button.setTextColor(themer.textColor())
        button.setDrawableTint(themer.textColor())
        button.setSelectedBackgroundColor(themer.primaryColor())
        button.setSelectedTextColor(themer.selectedTextColor())
        button.setSelectedDrawableTint(themer.selectedTextColor())
    }

    /**
     * Drops the pending tick, which ends the rescheduling loop. The handler object itself is kept.
     */
    private fun stopTimer() {
        if (timerHandler != null) {
            timerHandler?.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Each call cancels the old handler's tick and schedules one on a new handler about 900 ms
     * later. That tick calls startElapsedTimer again, so the loop lasts as long as
     * sessionStartedAt is set.
     */
    private fun startElapsedTimer() {
        if (timerHandler != null) {
            timerHandler?.removeCallbacksAndMessages(null)
        }
        timerHandler = Handler(
            Looper.getMainLooper()
        )
        timerHandler?.postDelayed(object : Runnable {
            override fun run() {
                sessionStartedAt?.let { stampedAt ->
                    serverTimeOffset?.let { offset ->
                        var diffSec =
                            ZonedDateTime.now().toEpochSecond() - stampedAt.toEpochSecond() + offset / 1000
                        // diffSec is the seconds since start, corrected by the offset in seconds.
                        // For example, 3725 s gives 1 hour with 125 s left, then 2 minutes with 5
                        // s left, shown as 01:02:05.
                        var hours: Long? = null
                        if (diffSec >= 3600) {
                            hours = (diffSec / 3600)
                            diffSec %= 3600
                        }
                        var minutes: Long? = null
                        if (diffSec >= 60) {
                            minutes = (diffSec / 60)
                            diffSec %= 60
                        }
                        val hoursStr: String
                        val minutesStr: String
                        val secondsStr: String
                        // Each part is padded to two digits. Hours of 100 or more just print
                        // wider, for example 100:00:00.
                        hoursStr = if (hours != null) {
                            if (hours < 10) "0$hours" else hours.toString()
                        } else "00"
                        minutesStr = if (minutes != null) {
                            if (minutes < 10) "0$minutes" else minutes.toString()
                        } else "00"
                        secondsStr = if (diffSec < 10) "0$diffSec" else diffSec.toString()
                        val timestr = "$hoursStr:$minutesStr:$secondsStr"
                        (findViewCached(ResourceIds.session_elapsed_timer) as TextView).setText(
                            timestr
                        )
                    }
                    // Rescheduling sits outside the offset check, so the loop keeps running and
                    // fills in the text once the offset arrives.
                    startElapsedTimer()
                }
            }
        }, 900)
    }

    /**
     * Runs only for registered users; otherwise the activity finishes. If this Firebase app
     * already has a user whose uid matches the app user's id, loading finishes at once. Otherwise
     * a custom token is fetched and used to sign in, and any failure on that path closes the
     * activity.
     */
    private fun authenticateFirebase() {
        LoginGuard.ifRegistered(
            requireActivity(),
            level,
            object : Action {
                override fun execute() {
                    val firebaseUser = auth.currentUser
                    if (firebaseUser != null) {
                        if (firebaseUser.uid == userService.getCurrentUser()?.id) {
                            posthogService.capture(analyticsId, "fire-token-exists")
                            // initSectionViews must come before onContentShown, which uses the
                            // player and sessionLiveUsersRef it sets up.
                            initSectionViews()
                            if (isInForeground) {
                                onContentShown()
                            }
                            onLoadComplete()
                            return
                        }
                    }
                    userService.fetchFirebaseToken(object : ResponseCallback<String> {
                        override fun onFailure(messages: List<String>?) {
                            Toaster.show(activity, "Error getting firebase token")
                            posthogService.capture(analyticsId, "new-token-fail")
                            activity?.finish()
                        }

                        override fun onSuccess(firebaseToken: String) {
                            posthogService.capture(analyticsId, "fire-token-init")
                            auth.signInWithCustomToken(firebaseToken)
                                .addOnCompleteListener { task ->
                                    if (!isViewReady()) return@addOnCompleteListener
                                    // Sign-in completes asynchronously, which is why the check
                                    // above drops the result once the view is gone.
                                    if (task.isSuccessful) {
                                        posthogService.capture(
                                            analyticsId,
                                            "fire-token-success"
                                        )
                                        initSectionViews()
                                        if (isInForeground) {
                                            onContentShown()
                                        }
                                        onLoadComplete()
                                    } else {
                                        posthogService.capture(
                                            analyticsId,
                                            "fire-token-fail"
                                        )
                                        Toaster.show(
                                            activity,
                                            "Error signing into firebase"
                                        )
                                        activity?.finish()
                                    }
                                }
                        }
                    })
                }
            },
            object : Action {
                override fun execute() {
                    Toaster.show(activity, "No registered user")
                    activity?.finish()
                }
            }
        )
    }

    /**
     * Floats one emote up the hearts view. It returns without drawing when more than 20 are
     * running, so at most 21 animate at once, and unknown names use the love image. Each 32 dp
     * view follows a curve sized to the view's width minus the icon's width and to its height, and
     * fades out linearly over 2 s.
     */
    private fun showEmote(emote: String) {
        if (activeReactionCount > 20) {
            return
        }
        var emoteDrawable = R.drawable.emoji_love
        when (emote) {
            "laugh" -> emoteDrawable = R.drawable.emoji_laugh
            "clap" -> emoteDrawable = R.drawable.emoji_clap
            "love" -> emoteDrawable = R.drawable.emoji_love
            "thumbs-up" -> emoteDrawable = R.drawable.emoji_thumbs_up
        }
        activeReactionCount++
        val emoteView = ImageView(activity)
        emoteView.layoutParams = RelativeLayout.LayoutParams(
            Display.dpToPx(activity, 32), Display.dpToPx(activity, 32)
        )
        emoteView.setImageResource(emoteDrawable)
        (findViewCached(ResourceIds.hearts_view) as RelativeLayout).addView(emoteView)
        val objectAnimator = com.github.florent37.viewanimator.ViewAnimator.animate(
            emoteView
        )

        objectAnimator.path(
            PathGenerator.createCurve(
                (findViewCached(ResourceIds.hearts_view) as RelativeLayout).getWidth() - Display.dpToPx(
                    activity,
                    32
                ),
                (findViewCached(ResourceIds.hearts_view) as RelativeLayout).getHeight()
            )
        )
        objectAnimator.fadeOut()
        objectAnimator.duration(2000L)
        objectAnimator.repeatCount(0)
        objectAnimator.interpolator(LinearInterpolator())
        objectAnimator.onStop(object : com.github.florent37.viewanimator.AnimationListener.Stop {
            override fun onStop() {
                // Runs when the animation ends, so the count drops and the view leaves the layout
                // even after many taps.
                activeReactionCount--
                (emoteView.parent as? android.view.ViewGroup)?.removeView(emoteView)
            }
        })
        objectAnimator.start()
    }
}
