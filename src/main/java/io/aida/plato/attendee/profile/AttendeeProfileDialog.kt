/*
 * Shows one user's profile in a bottom sheet and lets the viewer open a chat with that user.
 * onCreate reads the user from a JSON string passed under "user" and sets up the organisation,
 * avatar loader and conversation repository. bindViews fills the views from that user straight
 * away, then fills them again when userService returns a fresh copy. refresh applies theme colours
 * and labels and keeps the chat button pinned to the sheet's visible edge while it slides. Tapping
 * the button looks up the conversation for this user, opens it in ConversationModalActivity and
 * dismisses the sheet.
 */
package io.aida.plato.attendee.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.squareup.picasso.Picasso
import io.aida.plato.AppConfig
import io.aida.plato.activities.chats.ConversationModalActivity
import io.aida.plato.models.Conversation
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ConversationRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.base.BaseFragment
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.image.AvatarLoader
import io.aida.plato.util.json.JsonParser
import kotlinx.android.synthetic.main.nunify_user_profile_dialog.*

class AttendeeProfileDialog : BaseFragment() {

    private lateinit var organisation: PlatoApp

    private lateinit var imageLoader: AvatarLoader

    // Replaced by the copy fetched in bindViews, so later binds show the newer data.
    private lateinit var user: User

    private lateinit var conversationsService: ConversationRepository

    override fun getLayoutId(): Int
        = R.layout.nunify_user_profile_dialog

    // Keeps the chat button at the bottom of the visible part of the sheet.
    private fun alignStartChatButton(view: View) {
        // Gives the visible height of the sheet: a 1200 px sheet whose top sits at 400 px shows
        // 800 px, so a 100 px button is moved down by 700 px.
        val transY = view.height - view.top
        start_chat.translationY = (transY - start_chat.height).toFloat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold a "user" string; the !! calls throw when it is absent.
        user = User(JsonParser.parseObject(arguments!!.getString("user")!!))
        organisation = OrganisationRepository(requireActivity(), level).currentOrganisation
        imageLoader = AvatarLoader()
        conversationsService = ConversationRepository(requireActivity(), level)
    }

    private fun bindProfile() {

        // INVISIBLE rather than GONE keeps the button laid out, so its height is still there for
        // alignStartChatButton.
        start_chat.visibility = View.INVISIBLE

        LoginGuard.requireLogin(activity, level, object : Action {

            override fun perform() {
                // The button appears when chat is on for the organisation or either the viewer or
                // the shown user is an admin, but never on the viewer's own profile.
                if (organisation.appConfig.isChatEnabled || userService.currentUser?.isAdmin == true || user.isAdmin) {
                    if (userService.currentUser?.id != user.id) {
                        start_chat.visibility = View.VISIBLE
                    }
                }
            }

        })

        imageLoader.loadImage(profile_image, user.photoUrl, user.firstName)

        name.text = user.fullName

        desig_image.setImageBitmap(ImageUtils.createBitmap(requireActivity(), R.drawable.certificate, themer.linkColor))

        if (user.designation.isBlank() && user.company.isBlank()) {
            desig_text.text = localiser.getString("attendee_card.labels.no_designation")
        } else {
            // The separator is used only when both parts are present: "Engineer" with company
            // "Labs" gives "Engineer - Labs", and "Engineer" with a blank company gives just
            // "Engineer".
            val dash = if (user.designation.isBlank() || user.company.isBlank()) "" else " - "
            desig_text.text = "${user.designation}$dash${user.company}"
        }

        location_image.setImageBitmap(ImageUtils.createBitmap(requireActivity(), R.drawable.city, themer.linkColor))

        if (user.city.isNotBlank()) {
            location_text.text = user.city
        } else {
            location_text.text = localiser.getString("attendee_card.labels.no_location")
        }

        // isNullOrBlank also hides the section when about is null.
        if (user.about.isNullOrBlank()) {
            about_container.visibility = View.GONE
        } else {
            about_container.visibility  = View.VISIBLE
            about_text.text = user.about
        }

    }

    override fun refreshContent() {

    }

    override fun refresh() {
        Picasso.get().load(organisation.theme.backgroundImageUrl).into(background)

        themer.styleCardAll(nunify_profile_dialog_container, listOf<TextView>(desig_text, location_text, about_text), emptyList())
        themer.styleCard(profile_header_container, emptyList(), listOf(name))
        sep1.setBackgroundColor(themer.linkColor)
        sep2.setBackgroundColor(themer.linkColor)

        themer.styleButtonsPlain(listOf(start_chat))
        about_label.text = localiser.getString("attendee_card.labels.about")
        // The label uses the first name held when refresh runs.
        start_chat.text = localiser.getString("attendee_card.labels.chat_with")+" ${user.firstName}"

        // Assumes the sheet's parent is a child of a CoordinatorLayout; the casts throw otherwise.
        val parent = requireView().parent as View
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        // With no behaviour attached, no slide callback is added, but the first alignment below
        // still runs.
        val bottomSheetBehaviour  = params.behavior as BottomSheetBehavior<*>?

        bottomSheetBehaviour?.addBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newstate: Int) {

            }

            // Called repeatedly during a drag, so the button follows the sheet's top edge.
            override fun onSlide(bottomSheet: View, value: Float) {
               alignStartChatButton(bottomSheet)
            }

        })

        // Places the button once before any slide happens.
        alignStartChatButton(requireView().parent as View)

    }

    override fun initData() {
        start_chat.setOnClickListener(object: View.OnClickListener {

            override fun onClick(view: View?) {

                // When nobody is signed in, the tap does nothing.
                UserApi(requireActivity(), AppConfig.currentLevel()).currentUser?.let {

                    // Disabled while the request is pending so repeated taps send no duplicate
                    // requests; both callbacks enable it again.
                    start_chat.isEnabled = false
                    start_chat.alpha = 0.5f

                    conversationsService.fetchConversationByEntity(user.id, "user", object: LoadCallback<Conversation>() {

                        override fun onFailure(errors: List<String?>?) {
                            // The reply can arrive after the view is gone, so views are touched
                            // only while it is ready.
                            if (!isViewReady()) return
                            ToastUtils.showInfoToast(requireActivity(), localiser.getString("global.message.error"))
                            start_chat.isEnabled = true
                            start_chat.alpha = 1f
                        }

                        override fun onSuccess(conversation: Conversation) {
                            if (!isViewReady()) return
                            val intent = Intent(context, ConversationModalActivity::class.java)
                            val builder: IntentBuilder = IntentBuilder(intent)
                            builder.withLevel(AppConfig.currentLevel())
                            // The conversation goes to the activity as its string form.
                            builder.putString("conversation", conversation.toString())
                            builder.build()

                            context?.run {
                                startActivity(intent)
                            }

                            // The sheet closes once the chat activity has been started.
                            dismiss()

                            start_chat.isEnabled = true
                            start_chat.alpha = 1f
                        }

                    })

                }

            }

        })
    }

    override fun trackFeatureView() {

    }


    override fun initViews() {

    }

    // Nothing is cached by this dialog, so there is nothing to release.
    override fun releaseResources() {
    }

    override fun bindViews() {

        bindProfile()

        // The profile from the arguments is already on screen, so the wheel is hidden without
        // waiting for the fetch.
        hideProgressWheel()

        userService.fetchUserById(user.id, object: LoadCallback<User>() {

            // On failure the profile bound from the arguments stays as shown.
            override fun onFailure(errors: List<String?>?) {

            }

            override fun onSuccess(data: User) {
                if (isViewReady()) {
                    user = data
                    bindProfile()
                }
            }


        })

    }

}
