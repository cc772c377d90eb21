/*
 * Shows the signed-in user's profile header and a sectioned menu in a RecyclerView, or a reduced
 * menu when nobody is signed in. onCreate resolves the organisation, the feature config and the
 * cached user once. Header loads then come from initViews2, from a successful user refresh in
 * onContentShown, and from PostEvents of ProfileItem.TYPE. Each load branches on login state into
 * either the full header plus buildMenu, or buildLoggedOutMenu. Both menu builders turn JSON
 * assembled in code into UserFieldGroup sections, then swap in a new adapter and sticky-header
 * decoration. EventBus registration lasts from onViewCreated to onDestroyView.
 */
package io.aida.plato.activities.profile

import agency.tango.android.avatarview.views.AvatarView
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.AppConfig
import io.aida.plato.AuthChecker
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.StarterFragment
import io.aida.plato.base.events.LoginRequestEvent
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.UserFieldGroupList
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.ProfileItem
import io.aida.plato.models.User
import io.aida.plato.models.UserFieldGroup
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.Action
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import java.util.Arrays
import java.util.UUID

class ProfileFragment : StarterFragment() {

    /**
     * The decoration attached to the list, kept so the next menu rebuild can remove it before
     * adding its own; null until the first build.
     */
    private var itemDecoration: StickyHeaderDecoration? = null
    /**
     * Set in onCreate and overwritten on each signed-in header load; buildMenu dereferences it
     * with !!, so it must be non-null whenever the signed-in branch runs.
     */
    private var user: User? = null
    /**
     * The current organisation, resolved once in onCreate and used by both menu builders for user
     * groups, the appointments flag and the language check.
     */
    private var container: PlatoApp? = null
    private var featureId: String? = null
    /**
     * Wraps the feature's config; its isXEnabled() calls return nullable values that this class
     * unwraps with !!, so a null result throws.
     */
    private var profileState: ProfileSettings? = null
    /**
     * Replaced on every menu build and shared with the StickyHeaderDecoration built right after
     * it.
     */
    private var adapter: ProfileMenuAdapter? = null
    /**
     * lateinit, so any use before onCreate runs throws UninitializedPropertyAccessException.
     */
    private lateinit var imageLoader: AvatarLoader


    override fun getLayoutResId() : Int {
        return R.layout.my_profile
    }

    /**
     * Both !! checks throw if the fragment was created without arguments or without a "feature_id"
     * string. getFeature may return null, and then ProfileSettings receives a null config.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = getArguments()
        imageLoader = AvatarLoader()
        featureId = arguments!!.getString("feature_id")
        container = OrganisationRepository(requireActivity(), level).currentOrganisation
        val feature = container!!.getFeature(featureId!!)
        profileState = ProfileSettings(feature?.featureConfig)
        user = userService.currentUser
    }

    override fun onContentReady() {

    }

    /**
     * The first Action fills the header from the current user and builds the full menu; the second
     * shows the login label and the reduced menu. LoginGuard picks which one runs based on the
     * level.
     */
    private fun loadProfileHeader() {
        LoginGuard.ifLoggedInElse(activity, level, object : Action {
            override fun perform() {
                // Re-reads the user so that data fetched by refreshCurrentUser in onContentShown
                // reaches the header.
                user = userService.currentUser
                requireView().findViewById<TextView>(ResourceIds.profile_name).text = user!!.fullName

                // An explicit badge wins; otherwise the first entry of badges is used, e.g. badge
                // null with badges [A, B] shows A. With neither, the badge view stays hidden as
                // initViews left it.
                val badge = user!!.badge
                if (badge != null) {
                    loadAvatar(badge.imageUrl)
                } else if (user!!.badges.size != 0) {
                    loadAvatar(user!!.badges[0].imageUrl)
                }

                bindPoints(user!!)
                bindStanding(user!!)
                imageLoader.loadImage(requireView().findViewById<AvatarView>(ResourceIds.profile_image), user!!.photoUrl,
                    user!!.firstName)
                // Runs last, after the field user has been refreshed, because buildMenu reads it.
                buildMenu()
            }

            // Makes the badge view visible before loading. A missing or blank URL falls back to
            // the bundled sponsors drawable rather than leaving the view empty.
            private fun loadAvatar(imageUrl: String?) {
                requireView().findViewById<CircleImageView>(ResourceIds.badge_image).visibility = View.VISIBLE
                if (StringUtils.isPresent(imageUrl)) {
                    Picasso.get().load(imageUrl).into(requireView().findViewById<CircleImageView>(ResourceIds.badge_image))
                } else {
                    Picasso.get().load(R.drawable.sponsors).into(requireView().findViewById<CircleImageView>(ResourceIds.badge_image))
                }
            }


            // The points views are filled only when gamification is on for the organisation and
            // the points flag is set. The redeemable line and separator appear only when
            // redeemedPoints is nonzero. For example, points 120, redeemedPoints 20 and
            // pointsBalance 100 give "120 <points label>" and "100 <redeemable label>". If either
            // flag is off, all three views are hidden.
            private fun bindPoints(profileUser: User) {
                val points = profileUser.points
                if (level.organisationRepository(requireActivity()).currentOrganisation.appConfig.isGamificationEnabled()) {
                    if (profileState!!.isPointsEnabled()!!) {

                        if (profileUser.redeemedPoints != 0) {
                            requireView().findViewById<TextView>(ResourceIds.profile_points).text = points.toString() + " " + localiser.getString("profile.labels.points")
                            requireView().findViewById<TextView>(ResourceIds.profile_points_available).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(ResourceIds.profile_points_available).text = profileUser.pointsBalance.toString() + " " + localiser.getString("profile.labels.redeemable")
                            requireView().findViewById<View>(ResourceIds.sep).visibility = View.VISIBLE

                        } else {
                            requireView().findViewById<TextView>(ResourceIds.profile_points).text = points.toString() + " " + localiser.getString("profile.labels.points")
                            requireView().findViewById<TextView>(ResourceIds.profile_points_available).visibility = View.GONE
                            requireView().findViewById<View>(ResourceIds.sep).visibility = View.GONE

                        }

                        // Returning here keeps the hide-everything block below from running once
                        // the views are filled.
                        return
                    }
                }
                requireView().findViewById<TextView>(ResourceIds.profile_points).visibility = View.GONE
                requireView().findViewById<TextView>(ResourceIds.profile_points_available).visibility = View.GONE
                requireView().findViewById<View>(ResourceIds.sep).visibility = View.GONE
            }


            // The standing block is shown only when gamification is on and the user has a
            // standing; it sets the image, the title and the container colour. The cast needs the
            // container's background to be a GradientDrawable, otherwise it throws
            // ClassCastException.
            private fun bindStanding(profileUser: User) {
                val standing = profileUser.standing
                if (level.organisationRepository(requireActivity()).currentOrganisation.appConfig.isGamificationEnabled() && standing != null) {
                    requireView().findViewById<RelativeLayout>(ResourceIds.standing_container).visibility = View.VISIBLE

                    Picasso.get().load(standing.imageUrl).into(requireView().findViewById<CircleImageView>(
                        ResourceIds.standing_image))
                    requireView().findViewById<TextView>(ResourceIds.standing_title).text = standing.title
                    val bgShape = requireView().findViewById<RelativeLayout>(ResourceIds.standing_container).background as GradientDrawable
                    bgShape.setColor(themer.parseColor(standing.color))
                } else {
                    requireView().findViewById<RelativeLayout>(ResourceIds.standing_container).visibility = View.GONE
                }
            }
        }, object : Action {
            override fun perform() {
                buildLoggedOutMenu()
                requireView().findViewById<TextView>(ResourceIds.profile_name).text = localiser.getString("login.action")
            }
        })
    }

    /**
     * Starts from the organisation's groups for this user and adds synthetic sections. A tickets
     * section goes in front, then calendar/activity, edit, legal and exit sections are appended.
     * Each section is JSON with kind 1, an empty name, a position and an additional_user_fields
     * array. Each entry has a fresh random UUID, a localised name and a companion data_type. The
     * ids change on every build, so only data_type identifies an entry.
     */
    private fun buildMenu() {
        val menuItems = container!!.getGroupsForUser(user!!)


        // Inserted at index 0 with position -3, ahead of the organisation's own groups, and only
        // when the user holds at least one ticket.
        if (user!!.tickets.size > 0) {
            val ticketsBuilder = JsonArrayBuilder()

            val ticketBuilder1 = JsonBuilder()
            ticketBuilder1.putString("id", UUID.randomUUID().toString())
            ticketBuilder1.putString("name", localiser.getString("profile.labels.tickets"))
            ticketBuilder1.putInt("data_type", TYPE_TICKETS)

            ticketsBuilder.add(ticketBuilder1.build())

            val ticketsArray = ticketsBuilder.build()

            val ticketsJsonBuilder = JsonBuilder()
            ticketsJsonBuilder.putString("id", "tickets")
            ticketsJsonBuilder.putInt("kind", 1)
            ticketsJsonBuilder.putString("name", "")
            ticketsJsonBuilder.putArray("additional_user_fields", ticketsArray)
            ticketsJsonBuilder.putInt("position", -3)
            menuItems.add(0, UserFieldGroup(ticketsJsonBuilder.build()))
        }

        // The appointment-credits entry is built inside this branch, so it can appear only when
        // calendar or activity log is enabled. For example, with both flags off and appointments
        // enabled, no credits entry is shown.
        if (profileState!!.isCalendarEnabled()!! || profileState!!.isActivityLogEnabled()!!) {

            val calMenuItems = JsonArrayBuilder()
            if (profileState!!.isCalendarEnabled()!!) {
                val builderSessions = JsonBuilder()
                builderSessions.putString("id", UUID.randomUUID().toString())
                builderSessions.putString("name", localiser.getString("profile.labels.my_sessions"))
                builderSessions.putInt("data_type", TYPE_MY_SESSIONS)
                calMenuItems.add(builderSessions.build())
            }

            // Requires both a credits value other than -1 and appointments enabled in the
            // organisation's app config.
            if (user!!.appointmentCredits != -1) {
                if (container!!.appConfig.isAppointmentsEnabled()) {
                    val builderAppointmentCredits = JsonBuilder()
                    builderAppointmentCredits.putString("id", UUID.randomUUID().toString())
                    builderAppointmentCredits.putString("name", localiser.getString("profile.labels.available_appointment_credits"))
                    builderAppointmentCredits.putInt("data_type", TYPE_APPOINTMENT_CREDITS)
                    calMenuItems.add(builderAppointmentCredits.build())
                }

            }

            if (profileState!!.isActivityLogEnabled()!!) {
                val builderActivityLog = JsonBuilder()
                builderActivityLog.putString("id", UUID.randomUUID().toString())
                builderActivityLog.putString("name", localiser.getString("profile.labels.activity_log"))
                builderActivityLog.putInt("data_type", TYPE_ACTIVITY_LOG)
                calMenuItems.add(builderActivityLog.build())
            }

            val calMenuJsonBuilder = JsonBuilder()
            calMenuJsonBuilder.putString("id", "calconal")
            calMenuJsonBuilder.putInt("kind", 1)
            calMenuJsonBuilder.putString("name", "")
            calMenuJsonBuilder.putArray("additional_user_fields", calMenuItems.build())
            calMenuJsonBuilder.putInt("position", -2)
            menuItems.add(UserFieldGroup(calMenuJsonBuilder.build()))
        }

        // Edit is always present; pick badge is added only when the user has badges, and change
        // language only when the organisation has additional languages.
        val editMenuItems = JsonArrayBuilder()
        if (user!!.badges.size > 0) {
            val pickerBtn = JsonBuilder()
            pickerBtn.putString("id", UUID.randomUUID().toString())
            pickerBtn.putString("name", localiser.getString("profile.labels.pick_badge"))
            pickerBtn.putInt("data_type", TYPE_PICK_BADGE)
            editMenuItems.add(pickerBtn.build())
        }

        val editBtn = JsonBuilder()
        editBtn.putString("id", UUID.randomUUID().toString())
        editBtn.putString("name", localiser.getString("profile.labels.edit"))
        editBtn.putInt("data_type", TYPE_EDIT)
        editMenuItems.add(editBtn.build())

        if (container!!.hasAdditionalLanguages()) {
            val languageBtn = JsonBuilder()
            languageBtn.putString("id", UUID.randomUUID().toString())
            languageBtn.putString("name", localiser.getString("profile.labels.change_language"))
            languageBtn.putInt("data_type", TYPE_CHANGE_LANGUAGE)
            editMenuItems.add(languageBtn.build())
        }

        val jsonBuilder = JsonBuilder()
        jsonBuilder.putString("id", "badgeedit")
        jsonBuilder.putInt("kind", 1)
        jsonBuilder.putString("name", "")
        jsonBuilder.putArray("additional_user_fields", editMenuItems.build())
        jsonBuilder.putInt("position", -1)
        menuItems.add(UserFieldGroup(jsonBuilder.build()))

        // Settings is added only for admins; terms of service and privacy policy are always added,
        // in that order.
        val menuItemsTnc = JsonArrayBuilder()
        if (user!!.isAdmin) {
            val settingsBtn = JsonBuilder()
            settingsBtn.putString("id", UUID.randomUUID().toString())
            settingsBtn.putString("name", localiser.getString("profile.labels.settings"))
            settingsBtn.putInt("data_type", TYPE_SETTINGS)
            menuItemsTnc.add(settingsBtn.build())
        }

        val tnsBtn = JsonBuilder()
        tnsBtn.putString("id", UUID.randomUUID().toString())
        tnsBtn.putString("name", localiser.getString("profile.labels.terms_of_service"))
        tnsBtn.putInt("data_type", TYPE_TERMS_OF_SERVICE)
        menuItemsTnc.add(tnsBtn.build())

        val ppBtn = JsonBuilder()
        ppBtn.putString("id", UUID.randomUUID().toString())
        ppBtn.putString("name", localiser.getString("profile.labels.privacy_policy"))
        ppBtn.putInt("data_type", TYPE_PRIVACY_POLICY)
        menuItemsTnc.add(ppBtn.build())

        val jsonBuilderTnc = JsonBuilder()
        jsonBuilderTnc.putString("id", "tospriv")
        jsonBuilderTnc.putInt("kind", 1)
        jsonBuilderTnc.putString("name", "")
        jsonBuilderTnc.putArray("additional_user_fields", menuItemsTnc.build())
        jsonBuilderTnc.putInt("position", -1)
        menuItems.add(UserFieldGroup(jsonBuilderTnc.build()))

        val menuItemsExit = JsonArrayBuilder()

        // Exit to container is offered only when this fragment runs at a level other than
        // AppConfig.defaultLevel; sign out is always added after it.
        if (level != AppConfig.defaultLevel) {
            val changeContainerBtn = JsonBuilder()
            changeContainerBtn.putString("id", UUID.randomUUID().toString())
            changeContainerBtn.putString("name", localiser.getString("profile.labels.exit_to_container"))
            changeContainerBtn.putInt("data_type", TYPE_EXIT_CONTAINER)
            menuItemsExit.add(changeContainerBtn.build())

        }

        val signOutBtn = JsonBuilder()
        signOutBtn.putString("id", UUID.randomUUID().toString())
        signOutBtn.putString("name", localiser.getString("profile.labels.sign_out"))
        signOutBtn.putInt("data_type", TYPE_SIGN_OUT)
        menuItemsExit.add(signOutBtn.build())


        val jsonBuilderExit = JsonBuilder()
        jsonBuilderExit.putString("id", "exit")
        jsonBuilderExit.putInt("kind", 1)
        jsonBuilderExit.putString("name", "")
        jsonBuilderExit.putArray("additional_user_fields", menuItemsExit.build())
        jsonBuilderExit.putInt("position", -1)
        menuItems.add(UserFieldGroup(jsonBuilderExit.build()))

        // The menu is rebuilt on every header load. The previous StickyHeaderDecoration must be
        // removed first, or each rebuild would stack another decoration on the list.
        itemDecoration?.let {
            requireView().findViewById<RecyclerView>(ResourceIds.list).removeItemDecoration(it)
        }
        // A fresh layout manager and adapter are made on every build. The RecyclerView gets the
        // adapter through wrapAdapter, while the decoration is built over the unwrapped adapter.
        val layoutManager = LinearLayoutManager(activity)
        adapter = ProfileMenuAdapter(requireActivity(), menuItems, level, themer, localiser, user!!, this)
        requireView().findViewById<RecyclerView>(ResourceIds.list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ResourceIds.list).adapter = wrapAdapter(adapter!!)
        itemDecoration = StickyHeaderDecoration(adapter)
        requireView().findViewById<RecyclerView>(ResourceIds.list).addItemDecoration(itemDecoration!!)
    }



    /**
     * First header load for a newly set up view, then fadeOutProgress.
     */
    override fun initViews2() {
        loadProfileHeader()
        fadeOutProgress()
    }

    /**
     * Unregisters before super so the bus stops delivering events once the view is gone; this
     * pairs with the registration in onViewCreated.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * greenrobot EventBus dispatches to methods named onEvent by parameter type. Only PostEvents
     * whose type equals ProfileItem.TYPE reload the header; all others are ignored.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == ProfileItem.TYPE) {
            loadProfileHeader()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered after super so the view exists before any PostEvent can trigger
        // loadProfileHeader, which calls requireView.
        EventBus.getDefault().register(this)
    }

    /**
     * Ignores the event and reuses the same refresh-then-reload path as onContentShown.
     */
    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    /**
     * Asks the user service for fresh user data. The callback may arrive after the view is gone,
     * so the header is reloaded only while isViewReady holds; without that check requireView would
     * throw.
     */
    override fun onContentShown() {
        userService.refreshCurrentUser(object : LoadCallback<User>(){
            override fun onSuccess(data: User) {
                if (isViewReady()) {
                    loadProfileHeader()
                }
            }

            // On failure the header keeps whatever it last showed.
            override fun onFailure(failure: List<String>) {

            }
        })
    }

    override fun initData() {
        // A tap on the avatar posts a login request for this level only when signed out; signed-in
        // taps do nothing here.
        requireView().findViewById<AvatarView>(ResourceIds.profile_image).setOnClickListener {
            if (!AuthChecker.isLoggedIn(requireActivity(), level)) {
                EventBus.getDefault().post(LoginRequestEvent(level))
            }
        }
    }

    override fun initViews() {
        // Both views start hidden; bindStanding and loadAvatar make them visible when there is
        // data to show.
        requireView().findViewById<RelativeLayout>(ResourceIds.standing_container).visibility = View.GONE
        requireView().findViewById<CircleImageView>(ResourceIds.badge_image).visibility = View.GONE
    }

    /**
     * Mirrors buildMenu but starts from an empty list, offers no sign-out entry, and adds only
     * language, terms, privacy and exit-to-container entries. At the default level with no extra
     * languages, the first and last sections therefore have empty entry arrays.
     */
    fun buildLoggedOutMenu() {
        val menuItems = UserFieldGroupList()

        val editMenuItems = JsonArrayBuilder()


        if (container!!.hasAdditionalLanguages()) {
            val languageBtn = JsonBuilder()
            languageBtn.putString("id", UUID.randomUUID().toString())
            languageBtn.putString("name", localiser.getString("profile.labels.change_language"))
            languageBtn.putInt("data_type", TYPE_CHANGE_LANGUAGE)
            editMenuItems.add(languageBtn.build())
        }

        // Unlike buildMenu, these section objects get no "id" key.
        val jsonBuilder = JsonBuilder()
        jsonBuilder.putInt("kind", 1)
        jsonBuilder.putString("name", "")
        jsonBuilder.putArray("additional_user_fields", editMenuItems.build())
        jsonBuilder.putInt("position", -1)
        menuItems.add(UserFieldGroup(jsonBuilder.build()))

        val menuItemsTnc = JsonArrayBuilder()

        val tnsBtn = JsonBuilder()
        tnsBtn.putString("id", UUID.randomUUID().toString())
        tnsBtn.putString("name", localiser.getString("profile.labels.terms_of_service"))
        tnsBtn.putInt("data_type", TYPE_TERMS_OF_SERVICE)
        menuItemsTnc.add(tnsBtn.build())

        val ppBtn = JsonBuilder()
        ppBtn.putString("id", UUID.randomUUID().toString())
        ppBtn.putString("name", localiser.getString("profile.labels.privacy_policy"))
        ppBtn.putInt("data_type", TYPE_PRIVACY_POLICY)
        menuItemsTnc.add(ppBtn.build())

        val jsonBuilderTnc = JsonBuilder()
        jsonBuilderTnc.putInt("kind", 1)
        jsonBuilderTnc.putString("name", "")
        jsonBuilderTnc.putArray("additional_user_fields", menuItemsTnc.build())
        jsonBuilderTnc.putInt("position", -1)
        menuItems.add(UserFieldGroup(jsonBuilderTnc.build()))

        val menuItemsExit = JsonArrayBuilder()

        if (level != AppConfig.defaultLevel) {
            val changeContainerBtn = JsonBuilder()
            changeContainerBtn.putString("id", UUID.randomUUID().toString())
            changeContainerBtn.putString("name", localiser.getString("profile.labels.exit_to_container"))
            changeContainerBtn.putInt("data_type", TYPE_EXIT_CONTAINER)
            menuItemsExit.add(changeContainerBtn.build())

        }

        val jsonBuilderExit = JsonBuilder()
        jsonBuilderExit.putInt("kind", 1)
        jsonBuilderExit.putString("name", "")
        jsonBuilderExit.putArray("additional_user_fields", menuItemsExit.build())
        jsonBuilderExit.putInt("position", -1)
        menuItems.add(UserFieldGroup(jsonBuilderExit.build()))

        // Same decoration swap as buildMenu, so switching between the two menus never stacks
        // decorations.
        itemDecoration?.let {
            requireView().findViewById<RecyclerView>(ResourceIds.list).removeItemDecoration(it)
        }
        val layoutManager = LinearLayoutManager(activity)
        // ProfileMenuAdapter needs a User, so a placeholder is built from JSON holding only a
        // random id. The local name shadows the field, which keeps the field unchanged.
        val jsonBuilderUser = JsonBuilder()
        jsonBuilderUser.putString("id", UUID.randomUUID().toString())
        val user = User(jsonBuilderUser.build())
        adapter = ProfileMenuAdapter(requireActivity(), menuItems, level, themer, localiser, user, this)
        requireView().findViewById<RecyclerView>(ResourceIds.list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ResourceIds.list).adapter = wrapAdapter(adapter!!)
        itemDecoration = StickyHeaderDecoration(adapter)
        requireView().findViewById<RecyclerView>(ResourceIds.list).addItemDecoration(itemDecoration!!)
    }

    /**
     * Applies theme colours to the background, the profile card, and its points and name text. The
     * standing image card gets a white fill at 20% opacity; the cast requires a GradientDrawable
     * background.
     */
    override fun refresh() {
        themer.styleGradientCard(requireView().findViewById<CoordinatorLayout>(ResourceIds.background))
        themer.styleCard(requireView().findViewById<LinearLayout>(ResourceIds.profile_card), Arrays.asList(requireView().findViewById<TextView>(ResourceIds.profile_points),
            requireView().findViewById<TextView>(ResourceIds.profile_points_available)),
            Arrays.asList(requireView().findViewById<TextView>(ResourceIds.profile_name)))

        var bgShape = requireView().findViewById<View>(ResourceIds.standing_image_card).background as GradientDrawable
        bgShape.setColor(themer.whiteColor())
        requireView().findViewById<View>(ResourceIds.standing_image_card).alpha = 0.2f

        requireView().findViewById<TextView>(ResourceIds.standing_title).setTextColor(themer.whiteColor())
        requireView().findViewById<View>(ResourceIds.sep).setBackgroundColor(themer.iconColor())


    }

    /**
     * The constants run from -1 to -12 and are distinct; both menu builders put them into each
     * entry's data_type.
     */
    companion object {
        // data_type values of the profile menu entries
        val TYPE_TICKETS = -1
        val TYPE_MY_SESSIONS = -2
        val TYPE_APPOINTMENT_CREDITS = -3
        val TYPE_ACTIVITY_LOG = -4
        val TYPE_PICK_BADGE = -5
        val TYPE_EDIT = -6
        val TYPE_CHANGE_LANGUAGE = -7
        val TYPE_TERMS_OF_SERVICE = -8
        val TYPE_PRIVACY_POLICY = -9
        val TYPE_EXIT_CONTAINER = -10
        val TYPE_SIGN_OUT = -11
        val TYPE_SETTINGS = -12
    }
}
