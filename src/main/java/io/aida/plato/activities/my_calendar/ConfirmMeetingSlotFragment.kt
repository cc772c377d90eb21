/*
 * Shows one meeting slot or appointment request with the other party's profile, time and location,
 * and offers actions to request, accept, cancel or reschedule it, join a video call or add it to
 * the device calendar. onCreate must run first: it fills exactly one of slot, slotRequest or
 * slotRequestId from the arguments, and that choice decides whether initViews2 binds at once or
 * fetches the appointment by id. Each write action goes through LoginGuard.requireLogin, then
 * shows the loading overlay, disables its button and calls SlotRequestRepository. The callbacks
 * hide the overlay, re-enable the button on failure, and finish the activity on success.
 */
package io.aida.plato.activities.my_calendar

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.Appointment
import io.aida.plato.models.Meeting
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SlotRequestRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.ViewGroupUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import kotlinx.android.synthetic.main.confirm_meeting_slot.*
import org.threeten.bp.ZonedDateTime
import java.util.Arrays

class ConfirmMeetingSlotFragment : StarterFragment() {

    /**
     * The party shown on the profile card. It comes from the "user" argument, or, after
     * loadAppointment, from whichever side of the request is not the current user.
     */
    private var user: User? = null
    /**
     * Set only when a "slot" argument is given; a non-null slot puts bindViews into slot mode
     * (request button shown, cancel hidden).
     */
    private var slot: Meeting? = null
    private var slotRequest: Appointment? = null

    /**
     * Set only when neither "slot" nor "slot_request" was passed. loadAppointment dereferences it
     * with !!, so the retry button depends on it being present in that case.
     */
    private var slotRequestId: String? = null



    override fun getLayoutResId(): Int =
        R.layout.confirm_meeting_slot

    override fun initData() {

        retry.setOnClickListener{ loadAppointment() }
        profile_image.setOnClickListener {
            // The full-screen image viewer opens only when a photo URL is present; otherwise
            // tapping the profile image does nothing.
            if (StringUtils.isPresent(user!!.photoUrl)) {
                val intent = Intent(activity, ShowImageModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.putLevel(level)
                intentBuilder.putString("url", user!!.photoUrl)
                intentBuilder.build()
                startActivity(intent)
            }
        }

        request!!.setOnClickListener{

            LoginGuard.requireLogin(activity, level, object : Action {
                override fun onConfirm() {
                    // A missing slotRequest counts as status 1, so in slot mode (slotRequest null)
                    // the click always takes the create branch. Only an existing request with
                    // status 0 is accepted.
                    val status = slotRequest?.status ?: 1
                    if (status == 0){
                        val slotRequestRepository = SlotRequestRepository(requireActivity(), level)

                        loading_overlay.visibility = View.VISIBLE
                        progress_wheel.spin()
                        // Disabling the button before the call keeps a second tap from sending a
                        // duplicate accept; only onFailure re-enables it.
                        request.isEnabled = false
                        slotRequestRepository.accept(slotRequest!!, object : IndexedCallback<Appointment>() {
                            override fun onFailure(code: Int, errorDetails: MutableList<String>?) {
                                if (!isViewReady()) return
                                loading_overlay.visibility = View.GONE
                                request.isEnabled = true
                                val msg = localiser.getString("appointment.message.accept_error")
                                ToastUtils.showInfoToast(activity, msg)
                            }

                            override fun onSuccess(code: Int, data: Appointment) {
                                // The result can arrive after the view is gone, so the overlay,
                                // finishing and the toast wait on isViewReady.
                                if (isViewReady()) {
                                    loading_overlay.visibility = View.GONE
                                    activity?.finish()
                                    val msg = localiser.getString("appointment.message.accept_success")
                                    ToastUtils.showErrorToast(activity, msg)
                                }
                            }
                        })
                    }else{
                        val slotRequestRepository = SlotRequestRepository(requireActivity(), level)

                        // A new Appointment is assembled from the shown user, the slot id and the
                        // slot's start and end. The times are converted to epoch seconds, for
                        // example a slot starting at 1970-01-01T00:01Z gives start 60.
                        val jsonBuilder = JsonBuilder()
                        jsonBuilder.putString("user_id", user!!.id)
                        jsonBuilder.putString("slot_id", slot!!.id)
                        jsonBuilder.putLong("start", slot!!.startTime.toEpochSecond())
                        jsonBuilder.putLong("end", slot!!.endTime2.toEpochSecond())
                        jsonBuilder.putString("id", "-1")
                        val newRequest = Appointment(jsonBuilder.build())

                        loading_overlay.visibility = View.VISIBLE
                        progress_wheel.spin()
                        request!!.isEnabled = false

                        slotRequestRepository.create(newRequest, object : IndexedCallback<Appointment>() {
                            override fun onFailure(statusCode: Int, errorDetails: MutableList<String>?) {
                                if (!isViewReady()) return
                                loading_overlay.visibility = View.GONE
                                request.isEnabled = true
                                // The database is created again here rather than kept, so the
                                // validation setting is read at the time the failure arrives.
                                val appConfig = level.createDatabase(requireActivity()).settings.appConfig
                                // The validation message is chosen only when both hold; a 400 with
                                // validation disabled, or any other code, falls to the generic
                                // error message.
                                if (appConfig.isValidationEnabled && statusCode == 400){
                                    val msg = localiser.getString("appointment.message.validation_error")
                                    ToastUtils.showInfoToast(activity, msg)
                                }else{
                                    val msg = localiser.getString("appointment.message.error")
                                    ToastUtils.showInfoToast(activity, msg)
                                }
                            }

                            // On success the hosting activity is closed, so this screen never
                            // shows the created request.
                            override fun onSuccess(code: Int, data: Appointment) {
                                if (isViewReady()) {
                                    loading_overlay.visibility = View.GONE
                                    requireActivity().finish()
                                    val msg = localiser.getString("appointment.message.success")
                                    ToastUtils.showErrorToast(activity, msg)
                                }
                            }
                        })
                    }
                }
            })
        }

        cancel.setOnClickListener { showCancelDialog() }

        video_call_card.setOnClickListener {
            val intent = Intent(activity, VideoCallModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.putLevel(level)
            // The user and the request are handed to the video call screen as their string forms,
            // not as ids.
            intentBuilder.putString("user", user.toString())
            intentBuilder.putString("slot_request", slotRequest.toString())
            intentBuilder.putBoolean("hide_toolbar", true)
            intentBuilder.putBoolean("hide_status_bar", true)
            intentBuilder.build()
            startActivity(intent)
        }

        // Builds an ACTION_EDIT intent for a calendar event so the user's calendar app can
        // pre-fill a new entry.
        add_to_calendar.setOnClickListener{
            val intent = Intent(Intent.ACTION_EDIT)
            intent.type = "vnd.android.cursor.item/event"
            intent.putExtra("title", "${localiser.getString("appointment.labels.appointment_with")} ${slotRequest?.title}")
            // Appointment times are ZonedDateTime values; toEpochSecond times 1000 gives the
            // milliseconds that the calendar extras use. The !! throws if slotRequest or the time
            // is null.
            intent.putExtra("beginTime", (slotRequest?.endTime?.toEpochSecond()!! * 1000))
            val endTime = slotRequest?.date?.toEpochSecond()
            intent.putExtra("endTime", (endTime!! * 1000).toLong())
            intent.putExtra("allDay", false)
            activity?.startActivity(intent)
        }

    }

    /**
     * Both overlays start hidden; initViews2 then decides whether loading is needed.
     */
    override fun initViews() {

        ViewGroupUtils.prepare(requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup)
        loading_overlay.visibility = View.GONE
        retry_overlay.visibility = View.GONE

    }

    override fun onContentShown() {

    }

    /**
     * Applies theme colours to every card, button and icon, and sets the static labels. It touches
     * no appointment data, so it can run before bindViews.
     */
    override fun refresh() {

        themer.styleGradientCard(requireView())
        themer.styleCard(profile_card, Arrays.asList(profile_name), ArrayList<TextView>())
        themer.styleCardAll(time_card, Arrays.asList(time), ArrayList<TextView>())
        themer.styleCardAll(add_to_calendar_card, Arrays.asList(add_to_calendar), ArrayList<TextView>())
        themer.styleCardAll(location_card, Arrays.asList(location), ArrayList<TextView>())
        themer.styleCardAll(video_call_card, Arrays.asList(video_call), ArrayList<TextView>())
        themer.styleButtonsPlain(Arrays.asList(request))
        themer.applySecondaryStyle(cancel, listOf(cancel))

        themer.styleCardAll(loading_container, Arrays.asList(loading_text), ArrayList<TextView>())
        progress_wheel.setBarColor(themer.linkColor())

        video_call.setTextColor(themer.accentColor())
        video_call.text = localiser.getString("appointment.labels.join_video_call")
        add_to_calendar.text = localiser.getString("appointment.labels.add_to_calendar")

        location_icon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.location_black_filled, themer.accentColor()))
        video_call_icon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.video_call_filled, themer.accentColor()))
        video_call_icon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.video_call_filled, themer.accentColor()))
        add_to_calendar_icon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.event_selected, themer.accentColor()))
    }

    /**
     * If both slot and slotRequest are null, only an id was passed, so the appointment must be
     * fetched before anything can be bound.
     */
    override fun initViews2() {

        if (slot == null && slotRequest == null) {
            loadAppointment()
        } else {
            bindViews()
            fadeOutProgress()
        }

    }

    /**
     * The content container stays hidden until the fetch succeeds. On failure only the retry
     * overlay is shown, and its button calls this method again.
     */
    private fun loadAppointment() {
        container.visibility = View.GONE
        retry_overlay.visibility = View.GONE
        loading_overlay.visibility = View.VISIBLE
        progress_wheel.spin()

        val slotRequestRepository = SlotRequestRepository(requireActivity(), level)
        // The current user is captured before the request so that onSuccess compares against the
        // same user.
        val currentUser = userService.currentUser

        slotRequestRepository.getSlotRequest(slotRequestId!!, object : LoadCallback<Appointment>() {
            override fun onFailure(errorDetails: MutableList<String>?) {
                retry_overlay.visibility = View.VISIBLE
                loading_overlay.visibility = View.GONE
            }

            override fun onSuccess(data: Appointment) {
                loading_overlay.visibility = View.GONE
                container.visibility = View.VISIBLE
                slotRequest = data

                // Picks the other party. If the current user made the request, the profile shows
                // the request's user; otherwise it shows the requestor. For example, when
                // requestor.id equals currentUser.id, user becomes slotRequest.user.
                if (slotRequest?.requestor?.id == currentUser!!.id) {
                    user = slotRequest?.user
                } else {
                    user = slotRequest?.requestor
                }
                bindViews()
                fadeOutProgress()
            }
        })
    }

    /**
     * Fills the screen from slot, or from slotRequest when slot is null. It relies on user being
     * set, since the !! on user!!.fullName throws otherwise.
     */
    private fun bindViews() {
        profile_name.text = user!!.fullName
        request?.text = localiser.getString("appointment.labels.request")
        cancel?.text = localiser.getString("appointment.labels.cancel_appointment")


        val database = level.createDatabase(requireActivity())
        val appConfig = database.settings.appConfig
        // The video call card needs endTime earlier than five days from now and date later than
        // now. For example, endTime two days ahead with date two days and one hour ahead
        // qualifies; a date already past does not.
        val showVideoButton =  
            slotRequest?.endTime?.isBefore(ZonedDateTime.now().plusDays(5)) == true &&
                slotRequest?.date?.isAfter(ZonedDateTime.now()) == true
        // Besides the time window, the card requires status 1 and video calls enabled in the app
        // configuration; any other status hides it.
        video_call_card.visibility = if (slotRequest?.status == 1 && appConfig.isVideoCallEnabled && showVideoButton) View.VISIBLE else View.GONE
        
        if (StringUtils.isPresent(user!!.photoUrl)) {
            Picasso.get().load(user!!.photoUrl).into(profile_image)
        } else {
            Picasso.get().load(R.drawable.profile_default).into(profile_image)
        }
        
        // The calendar card is reset to hidden on every bind and shown again only for a confirmed
        // request whose endTime is still in the future.
        add_to_calendar_card.visibility = View.GONE
        if (slotRequest?.isConfirmed == true){
            add_to_calendar_card.visibility = if (slotRequest!!.endTime!!.isAfter(ZonedDateTime.now())) View.VISIBLE else View.GONE
        }
        
        if (slot != null) {
            
            time.text = slot!!.timeRangeText
            time_icon.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.time_black_filled, themer.accentColor()))

            // A slot without a location hides the whole location card instead of showing an empty
            // title.
            if (slot!!.location != null){
                location.text = slot!!.location!!.title
            }else{
                location_card.visibility = View.GONE
            }
            request.visibility = View.VISIBLE
            cancel.visibility = View.GONE
        } else {
            
            // Request mode: the time text comes from the request itself, and the main button is
            // relabelled as accept.
            time.text = slotRequest!!.describeTime()
            time_icon.setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.agenda, themer.accentColor()))
            if (slotRequest!!.location != null){
                location.text = slotRequest!!.location!!.title
            }else{
                location_card.visibility = View.GONE
            }
            request.text = localiser.getString("appointment.labels.accept")

            val cDate = ZonedDateTime.now()

            // Accept is shown only when all three hold: status 0, the current user is the
            // request's user (not the requestor), and date is still in the future.
            request.visibility = if (slotRequest?.status == 0 && userService.currentUser!!.id == slotRequest?.user?.id && slotRequest!!.date!!.compareTo(cDate) > 0) View.VISIBLE else View.GONE

            // Cancel is hidden once date has been reached or when status is 2; in every other
            // request-mode case it is visible.
            cancel.visibility = if (slotRequest!!.date!!.compareTo(cDate) <= 0 || slotRequest?.status == 2) View.GONE else View.VISIBLE

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both dialog buttons route through here; the flag decides whether the reschedule screen opens
     * after a successful cancel.
     */
    private fun cancelWithConfirm(reschedule: Boolean) {
        LoginGuard.requireLogin(activity, level, CancelConfirmListener(reschedule))
    }

    /**
     * Runs the cancel once login is confirmed. It shows the overlay with a cancelling label and
     * disables the cancel button until the callback answers.
     */
    inner class CancelConfirmListener(private val reschedule: Boolean) : Action {
        override fun onConfirm() {
            val slotRequestRepository = SlotRequestRepository(requireActivity(), level)
            loading_overlay.visibility = View.VISIBLE
            progress_wheel.spin()
            cancel.isEnabled = false
            loading_text.text = localiser.getString("appointment.labels.cancelling")
            slotRequestRepository.cancel(slotRequest!!, CancelCallback())
        }

        /**
         * On failure the overlay is hidden and the cancel button re-enabled so the user can try
         * again. On success, finishing is deferred.
         */
        inner class CancelCallback : LoadCallback<Appointment>() {
            override fun onFailure(errorDetails: MutableList<String>?) {
                loading_overlay.visibility = View.GONE
                cancel.isEnabled = true
                ToastUtils.showInfoToast(activity, localiser.getString("appointment.message.cancel_error"))
            }

            override fun onSuccess(data: Appointment) {
                if (isViewReady()) {
                    loading_overlay.visibility = View.GONE
                    ToastUtils.showErrorToast(activity, localiser.getString("appointment.message.cancel_success"))

                    // Finishing waits 2000 ms after the success toast. Handler() binds to the
                    // calling thread's Looper, so the runnable runs on that same thread.
                    Handler().postDelayed(FinishAfterDelayRunnable(), 2000)
                }
            }

            inner class FinishAfterDelayRunnable : Runnable {
                override fun run() {
                    // The view can be gone by the time the delay ends, so it is checked again.
                    // With reschedule set, the slot picker starts before this activity finishes.
                    if (isViewReady()) {
                        if (reschedule) {
                            openReschedule()
                        }
                        requireActivity().finish()
                    }
                }
            }
        }
    }

    /**
     * Opens the slot picker for the current user, passing the original requestor so a new slot can
     * be chosen with the same person.
     */
    private fun openReschedule() {
        val intent = Intent(requireActivity(), SelectSlotModalActivity::class.java)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.putLevel(level)
        intentBuilder.putString("user", userService.currentUser.toString())
        intentBuilder.putString("requestor", slotRequest?.requestor?.toString())
        intentBuilder.build()
        requireActivity().startActivity(intent)
    }

    /**
     * The confirmation dialog is built only after login is confirmed. Yes cancels without
     * rescheduling, and No does nothing beyond the dialog closing itself.
     */
    private fun showCancelDialog() {
        LoginGuard.requireLogin(activity, level, object : Action {
            override fun onConfirm() {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setMessage(localiser.getString("appointment.message.confirm_cancel"))
                builder.setTitle(localiser.getString("appointment.labels.cancel_appointment"))

                val dialog = builder.create()
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, localiser.getString("appointment.labels.yes")) { _, _ -> cancelWithConfirm(false) }
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, localiser.getString("appointment.labels.no"), NoOpClickListener)

                // Reschedule is offered only when slotRequest exists and the current user's id
                // equals its userId; with no slotRequest the dialog has just Yes and No.
                slotRequest?.let {
                    val currentUser = userService.currentUser!!
                    if (currentUser.id == it.userId){
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, localiser.getString("appointment.labels.reschedule"), { _, _ -> cancelWithConfirm(true) })
                    }
                }

                dialog.show()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are required; the !! throws if the fragment was created without them. "user"
        // is optional and parsed when present.
        val arguments = arguments
        val userStr = arguments!!.getString("user")
        if (userStr != null) {
            user = User(JsonParser.parseObject(userStr))
        }

        val slotString = arguments.getString("slot")
        val slotRequestStr = arguments.getString("slot_request")
        // Priority is slot, then slot_request, then slot_request_id. Only the first one present is
        // used, so passing both slot and slot_request ignores the request.
        if (slotString != null) {
            slot = Meeting(JsonParser.parseObject(slotString))
        } else if (slotRequestStr != null) {
            slotRequest = Appointment(JsonParser.parseObject(slotRequestStr))
        } else {
            slotRequestId = arguments.getString("slot_request_id")
        }

        // userService is set here because both loadAppointment and bindViews read currentUser from
        // it later.
        userService = UserApi(requireActivity(), level)
        
    }


    /**
     * Used for the No button. An AlertDialog button dismisses the dialog by itself, so no further
     * action is needed.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {

        }
    }

}
