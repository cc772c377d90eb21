/*
 * Shows one user's profile, built from a JSON "user" argument, as a stack of cards: contact, chat,
 * meetings, badges, sessions and standing. onCreate parses the argument into `user`, and initViews
 * looks up every view. bindUserViews then sets each card's visibility and content from `user`, so
 * it needs both of those done first. `user` is replaced, and the cards bound again, when
 * fetchUserById returns a fresh copy or a matching PostEvent arrives on the EventBus. The click
 * handlers read `user` at tap time, so they always act on the latest copy. One shared badge
 * overlay (mask, badgesView, closeView, badgeOverlayList) is opened by two handlers and closed by
 * a third.
 */
package io.aida.plato.activities.connects

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso
import io.aida.plato.activities.chats.ConversationModalActivity
import io.aida.plato.activities.event_calendars.EventCalendarAdapter
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.models.BadgeList
import io.aida.plato.models.CalendarItemList
import io.aida.plato.models.StandingLevel
import io.aida.plato.models.Conversation
import io.aida.plato.models.EventCategoryList
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.AppointmentList
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.BadgeManager
import io.aida.plato.repository2.ConversationRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonParser

/**
 * StarterFragment drives this class through its hooks: initViews, initViews2, initData, refresh
 * and onContentShown. Those hooks share the view fields below, so the views must be looked up
 * before anything binds, themes or wires them.
 */
class UserProfileFragment : StarterFragment() {

    /**
     * Starts as an empty list, and nothing in this class adds to it. Its toString form is sent as
     * the "slot_requests" extra when the upcoming-meetings screen is opened.
     */
    private val slotRequests = AppointmentList()
    /**
     * Parsed from the arguments in onCreate, then overwritten by a successful fetchUserById and by
     * a PostEvent carrying the same user id. Reading it before onCreate throws, because it is
     * lateinit.
     */
    private lateinit var user: User
    private lateinit var about: TextView
    private lateinit var aboutLabel: TextView
    private lateinit var aboutCard: View
    private lateinit var emailCard: View
    private lateinit var email: TextView
    private lateinit var emailLabel: TextView
    private lateinit var emailIcon: ImageView
    private lateinit var chatCard: View
    private lateinit var chatLabel: TextView
    private lateinit var chatIcon: ImageView
    private lateinit var badgeCard: View
    private lateinit var badge: TextView
    private lateinit var badgeList: RecyclerView
    private lateinit var badgeListAdapter: BadgeThumbnailAdapter
    private lateinit var phoneCard: View
    private lateinit var phone: TextView
    private lateinit var phoneLabel: TextView
    private lateinit var phoneIcon: ImageView
    private lateinit var assistantPhoneCard: View
    private lateinit var assistantPhone: TextView
    private lateinit var assistantPhoneLabel: TextView
    private lateinit var assistantPhoneIcon: ImageView
    private lateinit var upcomingMeetingsCard: View
    private lateinit var upcomingMeetings: TextView
    private lateinit var upcomingMeetingsIcon: ImageView
    private lateinit var upcomingMeetingFetching: ProgressWheel
    private lateinit var requestMeetingCard: View
    private lateinit var requestMeeting: TextView
    private lateinit var requestMeetingIcon: ImageView
    private lateinit var profileCard: View
    private lateinit var profileName: TextView
    private lateinit var profileStatus: TextView
    private lateinit var profileDesignation: TextView
    private lateinit var profileCompany: TextView
    private lateinit var profileImage: AvatarView
    private lateinit var assignBadge: TextView
    private lateinit var assignBadgeCard: View
    private lateinit var assignBadgeIcon: ImageView
    private lateinit var meetingSeparator: View
    private lateinit var upcomingMeetingSeparator: View
    private lateinit var emailSeparator: View
    private lateinit var chatSeparator: View
    private lateinit var phoneSeparator: View
    private lateinit var assistantPhoneSeparator: View
    private lateinit var aboutSeparator: View
    private lateinit var badgeSeparator: View
    private lateinit var badgeClickView: View
    private lateinit var mask: View
    private lateinit var badgesView: RelativeLayout
    private lateinit var badgeOverlayList: RecyclerView
    private lateinit var badgesContainer: View
    private lateinit var badgesLabel: TextView
    private lateinit var closeView: ImageView
    /**
     * Found in initViews and dereferenced with `!!` by the assign-badge handler, so that handler
     * only works once initViews has run.
     */
    protected var loadingOverlay: View? = null
    private lateinit var loadingContainer: View
    private lateinit var loadingText: TextView
    private lateinit var progressWheel: ProgressWheel
    private lateinit var sessionsCard: View
    private lateinit var sessions: TextView
    private lateinit var sessionsList: RecyclerView
    /**
     * Built in onCreate with the same level as the rest of the screen; only the assign-badge
     * handler uses it to load the full badge list.
     */
    private lateinit var badgeRepository: BadgeManager
    /**
     * Created anew on every bindUserViews call, so each rebind uses a fresh loader for the avatar.
     */
    private lateinit var imageLoader: AvatarLoader
    private lateinit var standingContainer: RelativeLayout
    private lateinit var standingTitle: TextView
    private lateinit var standingImage: ImageView
    private lateinit var standingImageCard: View

    /**
     * Left empty, so no page view is recorded for this screen.
     */
    override fun trackPageView() {}
    override fun getLayoutResId(): Int {
        return R.layout.user_profile
    }

    /**
     * The assign-badge card is shown only to a logged-in viewer whose current user passes
     * meetsBadgeRules against the profiled user and the app's badgeRules. Anyone else gets it
     * hidden. bindUserViews never touches this card, so this is the only place that decides
     * whether it shows.
     */
    override fun onContentShown() {
        user.groups.canRequestMeeting()
        LoginGuard.ifLoggedInElse(activity, level, object: Action {
            override fun run() {
                // The `!!` relies on the logged-in branch always having a current user. The app
                // database is opened fresh here just to read the badge rules.
                if (userService.getCurrentUser()!!.meetsBadgeRules(user, level.createDatabase(requireActivity()).getApp().badgeRules)) {
                    assignBadgeCard.visibility = View.VISIBLE
                } else {
                    assignBadgeCard.visibility = View.GONE
                }
            }
        }, object : Action {
            override fun run() {
                assignBadgeCard.visibility = View.GONE
            }
        })
    }

    /**
     * Wires every card's tap handler once. Each handler reads `user` when it runs, not when it was
     * set up, so a copy fetched later is what it sends on.
     */
    override fun initData() {
        phoneCard.setOnClickListener {
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does not
            // place the call. The number is concatenated raw; for example, a phone of "+1 555
            // 0100" gives "tel:+1 555 0100".
            val uri = Uri.parse("tel:" + user.phone)
            val intent = Intent("android.intent.action.DIAL", uri)
            requireActivity().startActivity(intent)
        }
        assistantPhoneCard.setOnClickListener {
            val uri = Uri.parse("tel:" + user.assistantPhone)
            val intent = Intent("android.intent.action.DIAL", uri)
            requireActivity().startActivity(intent)
        }
        // Builds a SEND intent typed message/rfc822 and puts the address into the EMAIL extra,
        // with an empty subject and body. The `?: ""` only matters if this runs with a null email,
        // since bindUserViews hides the card when email is blank.
        emailCard.setOnClickListener {
            val intent = Intent("android.intent.action.SEND")
            intent.data = Uri.parse("mailto:" + user.email)
            intent.type = "message/rfc822"
            val builder = IntentBuilder(intent)
            builder.putStringArray("android.intent.extra.EMAIL", arrayOf(user.email ?: ""))
            builder.putString("android.intent.extra.SUBJECT", "")
            builder.putString("android.intent.extra.TEXT", "")
            builder.build()
            requireActivity().startActivity(intent)
        }
        // Behind a login check, opens the slot picker and passes the profiled user as JSON text
        // under "user".
        requestMeetingCard.setOnClickListener {
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun run() {
                    val intent = Intent(activity, SelectSlotModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel(level)
                    builder.putString("user", user.toString())
                    builder.build()
                    startActivity(intent)
                }
            })
        }
        // Behind a login check, opens the meetings-with-user screen with the user JSON and the
        // serialised slotRequests.
        upcomingMeetingsCard.setOnClickListener {
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun run() {
                    val intent = Intent(activity, MeetingsWithUserModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel(level)
                    builder.putString("user", user.toString())
                    builder.putString("slot_requests", slotRequests.toString())
                    builder.build()
                    startActivity(intent)
                }
            })
        }
        // A tap only opens the full-size image when a photo URL is present; with none, the avatar
        // shows its generated fallback and the tap does nothing.
        profileImage.setOnClickListener {
            if (StringUtils.isPresent(user.photoUrl)) {
                val intent = Intent(activity, ShowImageModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.putLevel(level)
                builder.putString("url", user.photoUrl)
                builder.build()
                startActivity(intent)
            }
        }
        // Opens the shared overlay with the user's own badges in a three-column grid. It uses the
        // three-argument BadgeAssignAdapter form, without the extra flag and target user that the
        // assign path passes. Each tap builds a new adapter and layout manager, replacing whatever
        // the overlay held before.
        badgeClickView.setOnClickListener {
            mask.visibility = View.VISIBLE
            badgesView.visibility = View.VISIBLE
            closeView.visibility = View.VISIBLE
            badgesLabel.text = localiser.getString("user_badges.action")
            val badges = user.badges
            val layoutManager = GridLayoutManager(activity, 3)
            val adapter = BadgeAssignAdapter(requireActivity(), badges, level)
            badgeOverlayList.layoutManager = layoutManager
            badgeOverlayList.setHasFixedSize(true)
            badgeOverlayList.adapter = wrapAdapter(adapter)
        }
        // Shows the loading overlay while the full badge list loads. On failure it hides the
        // overlay and shows a toast. On success it opens the badge overlay with that list, passing
        // `true` and the profiled user to the adapter.
        assignBadgeCard.setOnClickListener {
            loadingOverlay!!.visibility = View.VISIBLE
            badgeRepository.loadBadges(object : LoadCallback<BadgeList>() {
                override fun onFailure(errors: List<String>) {
                    loadingOverlay!!.visibility = View.GONE
                    ToastUtils.show(activity, "Loading badges failed, please try again")
                }

                override fun onSuccess(data: BadgeList) {
                    loadingOverlay!!.visibility = View.GONE
                    mask.visibility = View.VISIBLE
                    badgesView.visibility = View.VISIBLE
                    closeView.visibility = View.VISIBLE
                    badgesLabel.text = localiser.getString("user_badges.action")
                    val layoutManager = GridLayoutManager(activity, 3)
                    val adapter = BadgeAssignAdapter(requireActivity(), data, level, true, user)
                    badgeOverlayList.layoutManager = layoutManager
                    badgeOverlayList.setHasFixedSize(true)
                    badgeOverlayList.adapter = wrapAdapter(adapter)
                }
            })
        }
        // The card is disabled and dimmed to half opacity while the conversation is fetched, so
        // repeated taps cannot start more fetches. Both callbacks restore it to enabled and full
        // opacity. The conversation is looked up by the user's id with the entity type "user",
        // then passed on as JSON text.
        chatCard.setOnClickListener {
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun run() {
                    val conversationRepository = ConversationRepository(requireActivity(), level)
                    chatCard.isEnabled = false
                    chatCard.alpha = 0.5f
                    conversationRepository.fetchConversationByEntity(user.getId(), "user", object : LoadCallback<Conversation>() {
                        override fun onFailure(errors: List<String>) {
                            ToastUtils.show(context, localiser.getString("global.message.error"))
                            chatCard.isEnabled = true
                            chatCard.alpha = 1.0f
                        }

                        override fun onSuccess(conversation: Conversation) {
                            val intent = Intent(context, ConversationModalActivity::class.java)
                            val builder = IntentBuilder(intent)
                            builder.putLevel(level)
                            builder.putString("conversation", conversation.toString())
                            builder.build()
                            startActivity(intent)
                            chatCard.isEnabled = true
                            chatCard.alpha = 1.0f
                        }
                    })
                }
            })
        }
        // Hides all three overlay views but leaves the adapter attached; the next open replaces it
        // anyway.
        closeView.setOnClickListener {
            mask.visibility = View.GONE
            badgesView.visibility = View.GONE
            closeView.visibility = View.GONE
        }
    }


    /**
     * The "user" argument must hold a user JSON string; `arguments!!` and `userString!!` throw if
     * either is absent. localiser and badgeRepository are created here because refresh, the click
     * handlers and the badge load all use them later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userString = arguments!!.getString("user")
        val userJson = JsonParser.parseObject(userString!!)
        user = User(userJson)
        localiser = LocalizedStringProvider(requireActivity(), level)
        badgeRepository = BadgeManager(requireActivity(), level)
    }


    /**
     * Unregisters before the view is torn down, mirroring the register call in onViewCreated. This
     * stops onEvent from running bindUserViews against views that are gone.
     */
    override fun onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * greenrobot EventBus delivers to public methods named onEvent by parameter type. Only events
     * whose type equals the User creator type are parsed. The user is replaced only when the ids
     * match; for example, an update for id 42 is ignored while id 17 is on screen.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == User.CREATOR.type) {
            val userJson = JsonParser.parseObject(event.json)
            val updatedUser = User(userJson)
            if (user.getId() == updatedUser.getId()) {
                user = updatedUser
                bindUserViews()
            }
        }
    }

    /**
     * Registers only once the view exists, so an incoming PostEvent always finds views that
     * bindUserViews can write to.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        de.greenrobot.event.EventBus.getDefault().register(this)
    }

    /**
     * Looks up every view on the inflated layout; all the lateinit view fields depend on this
     * running before binding, theming or click wiring.
     */
    override fun initViews() {
        profileCard = requireView().findViewById(R.id.profile_card)
        emailCard = requireView().findViewById(R.id.email_card)
        email = requireView().findViewById(R.id.email)
        chatCard = requireView().findViewById(R.id.chat_card)
        chatLabel = requireView().findViewById(R.id.chat_label)
        sessionsCard = requireView().findViewById(R.id.sessions_card)
        sessions = requireView().findViewById(R.id.sessions)
        sessionsList = requireView().findViewById(R.id.sessions_list)
        phoneCard = requireView().findViewById(R.id.phone_card)
        phone = requireView().findViewById(R.id.phone)
        phoneIcon = requireView().findViewById(R.id.phone_icon)
        assistantPhoneCard = requireView().findViewById(R.id.assistant_phone_card)
        assistantPhone = requireView().findViewById(R.id.assistant_phone)
        assistantPhoneIcon = requireView().findViewById(R.id.assistant_phone_icon)
        upcomingMeetingsCard = requireView().findViewById(R.id.upcoming_meetings_card)
        upcomingMeetings = requireView().findViewById(R.id.upcoming_meetings)
        upcomingMeetingsIcon = requireView().findViewById(R.id.upcoming_meetings_icon)
        requestMeetingCard = requireView().findViewById(R.id.request_meeting_card)
        requestMeeting = requireView().findViewById(R.id.request_meeting)
        assignBadgeCard = requireView().findViewById(R.id.assign_badge_card)
        assignBadge = requireView().findViewById(R.id.assign_badge)
        aboutCard = requireView().findViewById(R.id.about_card)
        aboutLabel = requireView().findViewById(R.id.about_label)
        about = requireView().findViewById(R.id.about)
        badgeCard = requireView().findViewById(R.id.badge_card)
        badge = requireView().findViewById(R.id.badge)
        badgeList = requireView().findViewById(R.id.badge_list)
        badgeClickView = requireView().findViewById(R.id.badge_click_view)
        profileName = requireView().findViewById(R.id.profile_name)
        profileStatus = requireView().findViewById(R.id.profile_status)
        profileDesignation = requireView().findViewById(R.id.profile_designation)
        profileCompany = requireView().findViewById(R.id.profile_company)
        profileImage = requireView().findViewById(R.id.profile_image)
        emailIcon = requireView().findViewById(R.id.email_icon)
        chatIcon = requireView().findViewById(R.id.chat_icon)
        assignBadgeIcon = requireView().findViewById(R.id.assign_badge_icon)
        requestMeetingIcon = requireView().findViewById(R.id.request_meeting_icon)
        standingImageCard = requireView().findViewById(R.id.standing_image_card)
        standingContainer = requireView().findViewById(R.id.standing_container)
        standingImage = requireView().findViewById(R.id.standing_image)
        standingTitle = requireView().findViewById(R.id.standing_title)

        meetingSeparator = requireView().findViewById(R.id.card_separator_meeting)
        upcomingMeetingSeparator = requireView().findViewById(R.id.card_separator_upcoming_meeting)
        emailSeparator = requireView().findViewById(R.id.card_separator_email)
        chatSeparator = requireView().findViewById(R.id.card_separator_chat)
        phoneSeparator = requireView().findViewById(R.id.card_separator_phone)
        assistantPhoneSeparator = requireView().findViewById(R.id.card_separator_assistant_phone)
        aboutSeparator = requireView().findViewById(R.id.card_separator_about)
        badgeSeparator = requireView().findViewById(R.id.card_separator_badge)
        emailLabel = requireView().findViewById(R.id.email_label)
        phoneLabel = requireView().findViewById(R.id.phone_label)
        assistantPhoneLabel = requireView().findViewById(R.id.assistant_phone_label)
        mask = requireView().findViewById(R.id.mask)
        // The badge overlay and its dimming mask start hidden; only the two badge handlers show
        // them.
        mask.visibility = View.GONE
        badgesView = requireView().findViewById(R.id.badges_view)
        badgesView.visibility = View.GONE
        badgesContainer = requireView().findViewById(R.id.badges_container)
        badgeOverlayList = requireView().findViewById(R.id.list)
        badgesLabel = requireView().findViewById(R.id.badges_label)
        closeView = requireView().findViewById(R.id.close_view)
        upcomingMeetingFetching = requireView().findViewById(R.id.upcoming_meeting_fetching)
        closeView.visibility = View.GONE

        loadingOverlay = requireView().findViewById(R.id.loading_overlay)
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingText = requireView().findViewById(R.id.loading_text)
        // The loading overlay starts hidden and is shown only while assign-badge loads the badge
        // list.
        loadingOverlay!!.visibility = View.GONE

        progressWheel = requireView().findViewById(R.id.progress_wheel)

    }

    /**
     * Every card is set explicitly to VISIBLE or GONE from the current `user`, so calling this
     * again after a refresh also hides cards whose data vanished. For example, if the fetched copy
     * has an empty phone, the phone card becomes GONE.
     */
    private fun bindUserViews() {
        profileName.text = user.getFullName()
        if (StringUtils.isPresent(user.status)) {
            profileStatus.visibility = View.VISIBLE
            profileStatus.text = user.status
        } else {
            profileStatus.visibility = View.GONE
        }
        if (StringUtils.isPresent(user.designation)) {
            profileDesignation.visibility = View.VISIBLE
            profileDesignation.text = user.designation
        } else {
            profileDesignation.visibility = View.GONE
        }
        if (StringUtils.isPresent(user.company)) {
            profileCompany.visibility = View.VISIBLE
            profileCompany.text = user.company
        } else {
            profileCompany.visibility = View.GONE
        }
        if (StringUtils.isPresent(user.phone)) {
            phoneCard.visibility = View.VISIBLE
            phone.text = user.phone
        } else {
            phoneCard.visibility = View.GONE
        }

        if (StringUtils.isPresent(user.email)) {
            emailCard.visibility = View.VISIBLE
            email.text = user.email
        } else {
            emailCard.visibility = View.GONE
        }

        if (user.canChat()) {
            chatCard.visibility = View.VISIBLE
        } else {
            chatCard.visibility = View.GONE
        }

        // The assistant phone needs both the groups permission and a non-blank number; failing
        // either hides the card.
        if (user.groups.canShowAssistantPhone()) {
            if (StringUtils.isPresent(user.assistantPhone)) {
                assistantPhoneCard.visibility = View.VISIBLE
                assistantPhone.text = user.assistantPhone
            } else {
                assistantPhoneCard.visibility = View.GONE
            }
        } else {
            assistantPhoneCard.visibility = View.GONE
        }

        if (StringUtils.isPresent(user.about)) {
            aboutCard.visibility = View.VISIBLE
            about.text = user.about
        } else {
            aboutCard.visibility = View.GONE
        }

        // The badge strip gets a new horizontal adapter on every bind, so it always reflects the
        // latest `user.badges`.
        if (user.badges.isNotEmpty()) {
            badgeCard.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false)
            badgeListAdapter = BadgeThumbnailAdapter(requireActivity(), user.badges, level)
            badgeList.layoutManager = layoutManager
            badgeList.adapter = wrapAdapter(badgeListAdapter)
        } else {
            badgeCard.visibility = View.GONE
        }
        imageLoader = AvatarLoader()
        imageLoader.loadImage(profileImage, user.photoUrl, user.firstName)

        // Only the request-meeting card depends on canRequestMeeting; the upcoming-meetings card
        // is set GONE in both branches.
        if (user.groups.canRequestMeeting()) {
            requestMeetingCard.visibility = View.VISIBLE
            upcomingMeetingsCard.visibility = View.GONE
        } else {
            requestMeetingCard.visibility = View.GONE
            upcomingMeetingsCard.visibility = View.GONE
        }

        // Merges sessions first, then events, into one CalendarItemList; for example, 2 sessions
        // and 1 event give 3 items in that order. `or` on Booleans evaluates both sides, which is
        // harmless here.
        if (user.sessions.isNotEmpty() or user.events.isNotEmpty()) {
            sessionsCard.visibility = View.VISIBLE

            val events = CalendarItemList()
            for (session in user.sessions) {
                events.add(session)
            }
            for (event in user.events) {
                events.add(event)
            }


            // setup event list
            val headersAdapter = EventCalendarAdapter(requireActivity(), events, level, null, NamedLocationList(),EventCategoryList(),true)
            sessionsList.layoutManager = LinearLayoutManager(activity)
            sessionsList.setHasFixedSize(true)

            sessionsList.adapter = headersAdapter

            // Add the sticky headers decoration
            val decoration = ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(headersAdapter)
            // Clears any earlier decorations before adding a new one. Without this, each rebind
            // (after a fetch or an event) would stack another sticky-header decoration on the
            // list.
            while (sessionsList.itemDecorationCount > 0) sessionsList.removeItemDecorationAt(0)
            sessionsList.addItemDecoration(decoration)

        } else {
            sessionsCard.visibility = View.GONE
        }

        val standing: StandingLevel? = user.standing
        // Standing is hidden when the app config disables it or the user has none. The container's
        // background must be a GradientDrawable, or the cast below throws.
        if (!level.createDatabase(requireActivity()).getApp().appConfig.isStandingEnabled || standing == null) {
            standingContainer.visibility = View.GONE
        } else {
            standingContainer.visibility = View.VISIBLE
            Picasso.get().load(standing.imageUrl).into(standingImage)
            standingTitle.text = standing.title
            val bkg = standingContainer.background as GradientDrawable
            bkg.setColor(themer.parseColor(standing.color))
        }

    }

    /**
     * Applies theme colours, icon tints and localised labels only; it changes no visibility, so it
     * can run alongside bindUserViews in either order. It reads localiser, so onCreate must have
     * run first.
     */
    override fun refresh() {
        val themer = themer
        themer.styleGradientCard(requireView())

        themer.styleCardAll(emailCard, listOf(email,emailLabel), mutableListOf())
        themer.styleCardAll(chatCard, listOf(chatLabel), mutableListOf())
        themer.styleCardAll(phoneCard, listOf(phone, phoneLabel), mutableListOf())
        themer.styleCardAll(assistantPhoneCard, listOf(assistantPhone, assistantPhoneLabel), mutableListOf())
        themer.styleCardAll(upcomingMeetingsCard, listOf(upcomingMeetings), mutableListOf())
        themer.styleCardAll(assignBadgeCard, listOf(assignBadge), mutableListOf())
        themer.styleCardAll(aboutCard, listOf(aboutLabel, about), mutableListOf())
        themer.styleCardAll(badgeCard, listOf(badge), mutableListOf())
        themer.styleCardAll(requestMeetingCard, listOf(requestMeeting), mutableListOf())
        themer.styleCardWithText(sessionsCard, listOf(sessions), mutableListOf())
        themer.styleCard(profileCard, listOf(profileStatus, profileDesignation, profileCompany), listOf(profileName))
        upcomingMeetingFetching.barColor = themer.getAccentColor()

        assistantPhoneIcon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.phone_black_filled, themer.getAccentColor()))
        phoneIcon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.phone_black_filled, themer.getAccentColor()))
        upcomingMeetingsIcon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.today, themer.getAccentColor()))
        emailIcon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.email_black_filled, themer.getAccentColor()))
        chatIcon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.chat_black_filled, themer.getAccentColor()))
        requestMeetingIcon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.agenda_selected, themer.getAccentColor()))
        assignBadgeIcon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.sponsors_selected, themer.getAccentColor()))

        meetingSeparator.setBackgroundColor(themer.getLinkColor())
        upcomingMeetingSeparator.setBackgroundColor(themer.getLinkColor())
        assistantPhoneSeparator.setBackgroundColor(themer.getLinkColor())
        aboutSeparator.setBackgroundColor(themer.getLinkColor())
        badgeSeparator.setBackgroundColor(themer.getLinkColor())
        emailSeparator.setBackgroundColor(themer.getLinkColor())
        chatSeparator.setBackgroundColor(themer.getLinkColor())
        phoneSeparator.setBackgroundColor(themer.getLinkColor())
        // The standing image card's background must be a GradientDrawable; it is filled white and
        // the whole card drawn at 20% opacity.
        val draw = standingImageCard.background as GradientDrawable
        draw.setColor(themer.getWhiteColor())
        standingImageCard.alpha = 0.2f
        standingTitle.setTextColor(themer.getWhiteColor())

        emailLabel.setTextColor(themer.getAccentColor())
        badge.setTextColor(themer.getAccentColor())
        phoneLabel.setTextColor(themer.getAccentColor())
        assistantPhoneLabel.setTextColor(themer.getAccentColor())
        themer.applyCardBackground(badgesContainer)
        // badgesLabel is passed as both the card and its text list, so it is styled as a card
        // containing itself.
        themer.styleCardAll(badgesLabel, listOf(badgesLabel), mutableListOf())

        closeView.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.close_filled, themer.getIconColor()))
        themer.styleCardAll(loadingContainer, listOf(loadingText), mutableListOf())
        progressWheel.barColor = themer.getLinkColor()

        assignBadge.text = localiser.getString("profile.labels.assign_badge")
        sessions.text = localiser.getString("profile.labels.sessions")
        emailLabel.text = localiser.getString("global.labels.email")
        chatLabel.text = localiser.getString("global.labels.chat")
        phoneLabel.text = localiser.getString("global.labels.phone")
        assistantPhoneLabel.text = localiser.getString("global.labels.assistant_phone")
        aboutLabel.text = localiser.getString("about.action")
        badge.text = localiser.getString("user_badges.action")
        requestMeeting.text = localiser.getString("profile.labels.request_meeting")

    }

    /**
     * Binds straight away from the argument copy so the screen is not empty, then fetches a fresh
     * copy and binds again on success. A failed fetch is ignored, leaving the argument data on
     * screen.
     */
    override fun initViews2() {
        bindUserViews()
        fadeOutProgress()
        userService.fetchUserById(user.getId(), object: LoadCallback<User>() {
            override fun onSuccess(data: User) {
                user = data
                bindUserViews()
            }
            override fun onFailure(errors: List<String>) {

            }
        })
    }


}
