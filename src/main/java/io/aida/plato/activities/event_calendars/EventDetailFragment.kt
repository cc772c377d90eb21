/*
 * Shows one calendar event and lets a logged-in user RSVP to it, cancel that RSVP, rate it with
 * feedback, and open its Q&A, notes and RSVP-list screens. initViews2 first looks the event up in
 * the list that eventsService loads. If it is not there, loadData fetches the event by itemId
 * instead. Either route stores the event in the event field and calls bindEventDetails, which
 * fills the views, reads the user's saved RSVP and rating, and ends with bindRsvpsAndCards
 * applying the feature's CalendarSettings. initData wires the click handlers, refresh applies
 * theme colours and localised labels, and onCreate must run first because it creates the three
 * repositories and the settings. An RSVP change is either saved with saveAndSync and shown at
 * once, or pushed with pushItemAndMarkSynced, in which case the screen waits for the callback and
 * then refetches the event.
 */
package io.aida.plato.activities.event_calendars

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.activities.sponsors.SpeakersAdapter
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.observablescroll.ObservableScrollView
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.Event
import io.aida.plato.models.EventCategory
import io.aida.plato.models.EventFeedback
import io.aida.plato.models.EventRsvp
import io.aida.plato.models.EventList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.EventAttendeeRepository
import io.aida.plato.repository2.EventRatingRepository
import io.aida.plato.repository2.EventRsvpRepository
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import org.json.JSONObject

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

import java.util.Arrays
import java.util.Locale

/**
 * The bind methods and handlers below read the nullable event field with !!. They may only run
 * after initViews2 or loadData has stored an event; before that they throw a NullPointerException.
 */
class EventDetailFragment : LoadingRetryFragment() {
    /**
     * The three repositories are lateinit and assigned in onCreate, so touching any of them
     * earlier throws UninitializedPropertyAccessException. This one serves both the list read in
     * initViews2 and the by-id fetch in loadData.
     */
    private lateinit var eventsService: EventAttendeeRepository
    /**
     * Looked up by event identity to decide whether the user is attending, and written with
     * records whose status is "yes" or "no".
     */
    private lateinit var eventRsvpService: EventRsvpRepository
    /**
     * Read by event identity in bindEventDetails to prefill the stars and feedback text, and
     * written by submitRating.
     */
    private lateinit var eventRatingService: EventRatingRepository
    /**
     * Built in onCreate from the feature's config. Its flags hide views in bindRsvpsAndCards and
     * refresh, and decide whether the rating container is hidden again after a local RSVP.
     */
    private lateinit var eventCalendarConfig: CalendarSettings
    /**
     * Null until initViews2 finds the event or loadData parses it. Each successful loadData
     * replaces it with a new object, and the handlers read the field at tap time, so they use the
     * latest fetch.
     */
    private var event: Event? = null

    private var descriptionExpanded = false
    /**
     * Recreated on every bindEventDetails call from the current event's speakers, so each reload
     * attaches a new adapter to the speakers list.
     */
    private lateinit var adapter : SpeakersAdapter

    /**
     * Saves whatever the stars and feedback box show at call time as one EventFeedback for this
     * event. The float rating is stored in its string form, so 3.5 stars becomes "3.5", and the
     * feedback may be empty. Both a user star change and the OK button call this, so the second
     * call saves the same stars again together with any feedback typed since.
     */
    private fun submitRating() {
        val rating : Float = requireView().findViewById<MaterialRatingBar>(ResourceIds.rating).getRating()
        val feedback : String = requireView().findViewById<EditText>(ResourceIds.feedback_edit).getText().toString()
        val json = JsonBuilder()
        json.put("event_id", event!!.identity)
        json.put("rating", rating.toString())
        json.put("feedback", feedback)
        val eventRating = EventFeedback( json.build())
        eventRatingService.saveAndSync(eventRating)
    }

    /**
     * Switches the screen to the attending state. The badge shows the confirmed label instead of a
     * seat count, the button becomes a cancel button, and the rating and action areas appear. The
     * button stays visible only while getDate() is still after now, so a past event offers no
     * cancel button here.
     */
    private fun showRsvpConfirmed() {
        requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setVisibility(View.VISIBLE);
        requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setText(localiser.getString("event_calendar.labels.rsvp_confirmed"))
        if (event!!.getDate().isAfter(ZonedDateTime.now()))  {
            requireView().findViewById<Button>(ResourceIds.rsvp).setVisibility(View.VISIBLE);
        } else {
            requireView().findViewById<Button>(ResourceIds.rsvp).setVisibility(View.GONE);
        }
        requireView().findViewById<Button>(ResourceIds.rsvp).setText(localiser.getString("event_calendar.labels.rsvp_cancel"))
        showRatingAndActions()
    }

    /**
     * Switches the screen to the not-attending state. The badge is hidden first, and
     * showSeatsBadge then shows it again with the remaining seats, so it ends visible only when
     * maxRsvps is not -1. The rating and action areas are hidden; with RSVP disabled,
     * bindRsvpsAndCards runs afterwards in bindEventDetails and shows them again.
     */
    private fun showRsvpCleared() {
        requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setVisibility(View.GONE);
        if (event!!.getDate().isAfter(ZonedDateTime.now()))  {
            requireView().findViewById<Button>(ResourceIds.rsvp).setVisibility(View.VISIBLE);
        } else {
            requireView().findViewById<Button>(ResourceIds.rsvp).setVisibility(View.GONE);
        }
        requireView().findViewById<RelativeLayout>(ResourceIds.event_actions).setVisibility(View.GONE)
        requireView().findViewById<RelativeLayout>(ResourceIds.rating_container).setVisibility(View.GONE)
        showSeatsBadge(this!!.event!!)
        requireView().findViewById<Button>(ResourceIds.rsvp).setText(localiser.getString("event_calendar.labels.rsvp"))
    }

    /**
     * Fills every view from the event field and runs again on each initViews2 hit or loadData
     * success. bindRsvpsAndCards comes last so that its settings-based hiding overrides the
     * RSVP-state branch. Otherwise a disabled RSVP feature could still show the button that
     * showRsvpConfirmed or showRsvpCleared made visible.
     */
    private fun bindEventDetails() {
        // Local copy used for the reads below; the this.event!! reads later in this method see the
        // same object, since nothing here reassigns the field.
        val event : Event = this.event!!
        // Hides the RSVP button when getDate().isBefore(ZonedDateTime.now()) holds. showRsvpConfirmed and
        // showRsvpCleared decide the button's visibility with P on the same values.
        if (event.getDate().isBefore(ZonedDateTime.now())) {
            requireView().findViewById<Button>(ResourceIds.rsvp).setVisibility(View.GONE)
        }
        requireView().findViewById<TextView>(ResourceIds.title).setText(event.getTitle())

        // An empty cover string loads the bundled placeholder through Picasso; any other value is
        // passed to CoverImageView.setCover.
        if (event.cover.isEmpty()) {
            Picasso.get().load(R.drawable.event_placeholder) .into(requireView().findViewById<CoverImageView>(ResourceIds.cover))
        } else {
            requireView().findViewById<CoverImageView>(ResourceIds.cover).setCover(this.event!!.getCover())
        }

        // Locale.ENGLISH keeps month names and the AM/PM marker in English whatever the device
        // language. The pattern gives a month abbreviation, the day, then 12-hour time.
        val df: DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)

        // When startInstant equals endInstant, the part after the dash is only the h:mm a time of
        // getDate(). Otherwise both sides carry month, day and time.
        if (this!!.event!!.startInstant == this!!.event!!.endInstant) {
            val dfTime: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
            requireView().findViewById<TextView>(ResourceIds.time).setText(String.format("%s - %s", df.format(this!!.event!!.getStartTime()), dfTime.format(this!!.event!!.getDate())))

        } else {
            requireView().findViewById<TextView>(ResourceIds.time).setText(String.format("%s - %s", df.format(this!!.event!!.getStartTime()), df.format(this!!.event!!.getDate())))
        }

        // A missing location hides the whole location container rather than leaving an empty
        // title. The else branch also hides it on a rebind when a later fetch has no location.
        if (this!!.event!!.location!= null) {
            requireView().findViewById<TextView>(ResourceIds.location_title).setText(this!!.event!!.location!!.title)
            requireView().findViewById<RelativeLayout>(ResourceIds.location_container) .setVisibility(View.VISIBLE);
        } else {
            requireView().findViewById<RelativeLayout>(ResourceIds.location_container) .setVisibility(View.GONE);
        }

        //categories
        val category: EventCategory? = this!!.event!!.category
        // Only the one category's title is shown, in the categories text view, which is hidden
        // when the event has no category.
        if (category!= null) {
            requireView().findViewById<TextView>(ResourceIds.categories).setText(category.title)
            requireView().findViewById<TextView>(ResourceIds.categories).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<TextView>(ResourceIds.categories).setVisibility(View.GONE)
        }
        requireView().findViewById<TextView>(ResourceIds.description).setText(event.getDescription())
        // Speakers scroll horizontally without reversed order, and the adapter is passed through
        // wrapAdapter before being attached.
        var layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        adapter = SpeakersAdapter(requireActivity(), this!!.event!!.speakers, level)
        requireView().findViewById<RecyclerView>(ResourceIds.speakers_list).setLayoutManager(layoutManager)

        requireView().findViewById<RecyclerView>(ResourceIds.speakers_list).setAdapter(wrapAdapter(adapter))
        // The card title is always the localised "attending" label; the avatar row under it is
        // filled in bindRsvpsAndCards.
        requireView().findViewById<TextView>(ResourceIds.rsvps_title).setText(localiser.getString("event_calendar.labels.attending"))

        // Two actions go to LoginGuard.ifLoggedInElse. The first reads the stored EventRsvp and
        // picks the attending or not-attending state. The second only updates the seat badge,
        // leaving the button as the layout and the past-date check above set it.
        LoginGuard.ifLoggedInElse(activity, level,
                object : Action {
                    override fun execute() {
                        // The nullable cast lets a missing record fall into the not-attending
                        // branch, the same as a record whose isAttending is false.
                        val eventRsvp : EventRsvp? = eventRsvpService.findById(this@EventDetailFragment.event!!.identity) as EventRsvp?

                        if (eventRsvp != null && eventRsvp.isAttending) {
                            showRsvpConfirmed()
                        } else {
                            showSeatsBadge(this@EventDetailFragment.event!!)
                            showRsvpCleared()
                        }
                    }
                },
                object : Action {
                    override fun execute() {
                        showSeatsBadge(this@EventDetailFragment.event!!)
                    }
                },
        )

        // Prefills the stars and feedback from any stored EventFeedback. setRating here is a
        // programmatic change, so the rating listener set in initData receives fromUser false and
        // does not submit again.
        LoginGuard.requireLogin(activity, level, object : Action{
            override fun execute() {
                val eventRating : EventFeedback? = eventRatingService.findById(this@EventDetailFragment.event!!.identity) as EventFeedback?
                if (eventRating != null) {
                    requireView().findViewById<RatingBar>(ResourceIds.rating).setRating(eventRating.rating.toFloat())
                    requireView().findViewById<EditText>(ResourceIds.feedback_edit).setText(eventRating.feedback)
                }
            }
        })

        bindRsvpsAndCards()
    }

    /**
     * Applies the CalendarSettings flags and fills the RSVP avatar row. Cards are only ever set to
     * GONE here and none is set back to VISIBLE, so a card hidden once stays hidden for the life
     * of the view, whatever later fetches contain.
     */
    private fun bindRsvpsAndCards() {
        if (!eventCalendarConfig.isRsvpEnabled()) {
            requireView().findViewById<LinearLayout>(ResourceIds.rsvps_card).setVisibility(View.GONE)
            requireView().findViewById<Button>(ResourceIds.rsvp).setVisibility(View.GONE)
            // With RSVP disabled there is no attend step, so rating and actions are shown straight
            // away. The isRatingEnabled check below runs afterwards and can still hide the rating
            // container.
            showRatingAndActions()
        }

        if (!eventCalendarConfig.isRatingEnabled()) {
            requireView().findViewById<RelativeLayout>(ResourceIds.rating_container).setVisibility(View.GONE)
        }

        if (!eventCalendarConfig.isQandaEnabled()) {
            requireView().findViewById<RelativeLayout>(ResourceIds.qanda_card).setVisibility(View.GONE)
        }

        if (!eventCalendarConfig.isNotesEnabled()) {
            requireView().findViewById<RelativeLayout>(ResourceIds.notes_card).setVisibility(View.GONE)
        }

        // `or` is Kotlin's non-short-circuit boolean or, so both sides are evaluated. The card
        // hides when there are no speakers or when the speakers feature is off.
        if (event!!.speakers.isEmpty() or !eventCalendarConfig.isSpeakersEnabled()) {
            requireView().findViewById<RelativeLayout>(ResourceIds.speakers_card).setVisibility(View.GONE)
        }

        // The avatar row appears only when avatars are enabled and totalRsvps is non-zero; if
        // either fails, the whole RSVP card is hidden.
        if (eventCalendarConfig.showRsvpAvatars()) {
            if (event!!.totalRsvps != 0) {
                var rsvps = event!!.rsvps

                // All four slots are reset to INVISIBLE on each bind, so a smaller RSVP list
                // leaves no faces from an earlier bind. INVISIBLE rather than GONE keeps the row's
                // spacing.
                requireView().findViewById<CircleImageView>(ResourceIds.rsvp1).setVisibility(View.INVISIBLE)
                requireView().findViewById<CircleImageView>(ResourceIds.rsvp2).setVisibility(View.INVISIBLE)
                requireView().findViewById<CircleImageView>(ResourceIds.rsvp3).setVisibility(View.INVISIBLE)
                requireView().findViewById<TextView>(ResourceIds.rsvp4).setVisibility(View.INVISIBLE)

                // Up to three faces come from the rsvps list, one slot per entry. A slot is made
                // visible even when its photoUrl fails StringUtils.isValid, and then keeps
                // whatever image it already had.
                if (rsvps.size >= 1) {
                    requireView().findViewById<CircleImageView>(ResourceIds.rsvp1).setVisibility(View.VISIBLE)
                    val avatar1 = rsvps[0].photoUrl

                    if (StringUtils.isValid(avatar1)) {
                        Picasso.get().load(avatar1).into(requireView().findViewById<CircleImageView>(ResourceIds.rsvp1))
                    }
                }

                if (rsvps.size >= 2) {
                    requireView().findViewById<CircleImageView>(ResourceIds.rsvp2).setVisibility(View.VISIBLE)
                    val avatar2 = rsvps[1].photoUrl

                    if (StringUtils.isValid(avatar2)) {
                        Picasso.get().load(avatar2).into(requireView().findViewById<CircleImageView>(ResourceIds.rsvp2))
                    }
                }

                if (rsvps.size >= 3) {
                    requireView().findViewById<CircleImageView>(ResourceIds.rsvp3).setVisibility(View.VISIBLE)
                    val avatar3 = rsvps[2].photoUrl
                    if (StringUtils.isValid(avatar3)) {
                        Picasso.get().load(avatar3).into(requireView().findViewById<CircleImageView>(ResourceIds.rsvp3))
                    }
                }

                // The counter uses totalRsvps, not the list size. totalRsvps 10 gives "+7", the
                // three faces plus seven more, while totalRsvps 3 shows no counter.
                if (event!!.totalRsvps >= 4) {
                    requireView().findViewById<TextView>(ResourceIds.rsvp4).setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(ResourceIds.rsvp4).setText("+" + (event!!.totalRsvps-3).toString())
                }
            } else {
                requireView().findViewById<LinearLayout>(ResourceIds.rsvps_card).setVisibility(View.GONE)
            }
        } else {
            requireView().findViewById<LinearLayout>(ResourceIds.rsvps_card).setVisibility(View.GONE)
        }
    }

    /**
     * Shows the rating container, the actions area and the stars together. Callers that respect
     * isRatingEnabled hide the container again afterwards, as bindRsvpsAndCards and the local
     * attend path do.
     */
    private fun showRatingAndActions() {
        requireView().findViewById<RelativeLayout>(ResourceIds.rating_container).setVisibility(View.VISIBLE)
        requireView().findViewById<RelativeLayout>(ResourceIds.event_actions).setVisibility(View.VISIBLE)
        requireView().findViewById<RatingBar>(ResourceIds.rating).setVisibility(View.VISIBLE)
    }

    /**
     * With maxRsvps at -1 nothing changes, so the badge keeps its previous text and visibility.
     * Otherwise it shows the seats left: maxRsvps 50 and totalRsvps 47 give "3" followed by the
     * localised seats label.
     */
    private fun showSeatsBadge(event : Event) {
        if (event.maxRsvps != -1) {
            val maxRsvps = event.maxRsvps
            val totalRsvps = event.totalRsvps
            requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setText((maxRsvps - totalRsvps).toString() + " " + localiser.getString("event_calendar.labels.seats"))
            requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setVisibility(View.VISIBLE)
        }
    }

    /**
     * First route to an event: the list from loadAsync is searched with findSessionById(itemId). A
     * hit is stored and bound at once. A miss falls back to loadData(true), which shows the
     * loading overlay and fetches the event on its own. fadeOutProgress runs in both cases, after
     * loadData has started its request.
     */
    override fun initViews2() {
        eventsService.loadAsync(object : FragmentCallback<EventList>(this) {
            override fun onResult(success: Boolean, data: EventList) {
                val event = data.findSessionById(itemId)

                if (event == null) {
                    loadData(true)
                } else {
                    this@EventDetailFragment.event = event
                    bindEventDetails()
                }
                fadeOutProgress()
            }
        })
    }

    /**
     * Each time the content is shown, an event whose maxRsvps is not -1 is refetched without the
     * loading overlay, so the seat badge and avatars are read again. Nothing happens before an
     * event is loaded.
     */
    override fun onContentShown() {

        if (event != null) {
            if (event!!.maxRsvps != -1) { // there's seats to show
                loadData(false)
            }
        }
    }

    /**
     * With showLoading true, the content is swapped for the loading overlay and spinner. With
     * false, the fetch runs behind the visible content, as onContentShown and the RSVP callbacks
     * use it. itemId must be non-null, or the !! throws before any request.
     */
    override fun loadData(showLoading : Boolean)  {
        if (showLoading) {
            requireView().findViewById<ObservableScrollView>(ResourceIds.container).setVisibility(View.GONE)
            retryOverlay.setVisibility(View.GONE)
            loadingOverlay.visibility = View.VISIBLE
            progressWheel.spin()
        }

        eventsService.fetchById(itemId!!, object : LoadCallback<String>(){
            // A failed silent fetch is dropped and the current content stays. Only a loading fetch
            // swaps the spinner for the retry overlay. isViewReady guards callbacks that arrive
            // after the view is gone, where requireView would throw IllegalStateException.
            override fun onFailure(errors: List<String>) {
                if (isViewReady() && showLoading) {
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }
            }

            // A success replaces the event field with a new Event parsed from the JSON string and
            // rebinds everything. Hiding the overlay and showing the container undo a loading
            // fetch and leave a silent refresh's visible content as it was.
            override fun onSuccess(data: String) {
                if (isViewReady()) {
                    val jsonObject: JSONObject = JsonParser.parseObject(data)
                    event = Event(jsonObject)
                    bindEventDetails()
                    loadingOverlay.visibility = View.GONE
                    requireView().findViewById<ObservableScrollView>(ResourceIds.container).setVisibility(View.VISIBLE)
                }
            }
        })
    }

    override fun initData() {
        // The stored EventRsvp, not the button's text, decides whether a tap cancels or attends.
        requireView().findViewById<Button>(ResourceIds.rsvp).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                LoginGuard.requireLogin(activity, level, object: Action{
                    override fun execute() {
                        LoginGuard.requireLogin(activity, level, object: Action{
                            override fun execute() {
                                // isAttending true leads to a confirmation dialog for cancelling;
                                // anything else, including no record at all, builds an attend
                                // request.
                                val eventRsvp : EventRsvp? = eventRsvpService.findById(event!!.identity) as EventRsvp?
                                if (eventRsvp != null && eventRsvp.isAttending) {
                                    val builder = AlertDialog.Builder(requireActivity())
                                    builder.setMessage(localiser.getString("event_calendar.message.rsvp_cancel_confirm"))
                                    builder.setPositiveButton(localiser.getString("event_calendar.labels.rsvp_cancel_ok"), object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            // The record is read again inside the OK handler, so
                                            // OK acts on the state when it is pressed, not when
                                            // the dialog opened. If the record no longer says
                                            // attending, OK does nothing.
                                            val eventRsvp : EventRsvp? = eventRsvpService.findById(event!!.identity) as EventRsvp?
                                            if (eventRsvp != null && eventRsvp.isAttending) {
                                                // A cancel is an EventRsvp with status "no", the
                                                // event id, and the whole event serialised with
                                                // toString, built the same way as the attend request
                                                // below.
                                                val jsonBuilder = JsonBuilder()
                                                jsonBuilder.put("status", "no")
                                                jsonBuilder.put("event_id", event!!.identity)
                                                jsonBuilder.put("event", event!!.toString())
                                                val rsvp = EventRsvp(jsonBuilder.build())

                                                // Unlike the attend branch, only the event's own
                                                // maxRsvps is checked here, not the category's. At
                                                // -1 the cancel is saved with saveAndSync and the
                                                // screen switches to not-attending without waiting
                                                // for any reply.
                                                if (event!!.maxRsvps == -1) {
                                                    eventRsvpService.saveAndSync(rsvp)
                                                    ToastUtils.showErrorToast(activity, localiser.getString("event_calendar.message.rsvp_cancel"))
                                                    //hide the rsvp cancel option immediately
                                                    de.greenrobot.event.EventBus.getDefault().post(PostEvent(event!!.toString(), Event.eventType))
                                                    showRsvpCleared()
                                                } else {
                                                    requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setAlpha(0.7f)
                                                    // The badge is dimmed to 0.7 while the cancel is in
                                                    // flight and restored to full alpha when the push answers.
                                                    eventRsvpService.pushItemAndMarkSynced(rsvp, object : IndexedCallback<String>(){
                                                        // On success the badge is restored, the screen
                                                        // switches to not-attending, and a PostEvent
                                                        // carrying the event JSON is posted on the default
                                                        // EventBus for any subscriber. The loadData(false)
                                                        // call that follows refetches, so the counts include
                                                        // the cancel.
                                                        override fun onSuccess(didQueue: Int, data: String) {
                                                            if (isViewReady()) {
                                                                requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setAlpha(1f)
                                                                ToastUtils.showErrorToast(activity, localiser.getString("event_calendar.message.rsvp_cancel"))
                                                                showRsvpCleared()
                                                                de.greenrobot.event.EventBus.getDefault().post(PostEvent(event!!.toString(), Event.eventType))

                                                                //reload from server
                                                                loadData(false)
                                                            }
                                                        }

                                                        // The toast is shown even when the view is gone.
                                                        // Only the badge reset and refetch depend on isViewReady().
                                                        override fun onFailure(didQueue: Int, errorMsg: MutableList<String>) {
                                                            ToastUtils.showInfoToast(activity, localiser.getString("event_calendar.message.rsvp_cancel_failed"))
                                                            //reload from server
                                                            if (isViewReady()) {
                                                                requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setAlpha(1f)
                                                                loadData(false)
                                                            }
                                                        }
                                                    })
                                                }
                                            }
                                        }
                                    })

                                    builder.setNegativeButton(localiser.getString("event_calendar.labels.rsvp_cancel_cancel"), object : DialogInterface.OnClickListener{
                                        override fun onClick(dialog: DialogInterface?, which: Int) { }
                                    })
                                    val dialog : Dialog = builder.create()
                                    dialog.show()
                                }  else {
                                    // An attend request carries status "yes" plus the same event
                                    // id and event JSON as a cancel.
                                    val jsonBuilder = JsonBuilder()
                                    jsonBuilder.put("status", "yes")
                                    jsonBuilder.put("event_id", event!!.identity)
                                    jsonBuilder.put("event", event!!.toString())
                                    val rsvp = EventRsvp(jsonBuilder.build())

                                    // The local path needs both limits at -1: the event's maxRsvps
                                    // and, when there is a category, the category's maxRsvps. An
                                    // event at -1 whose category limit is 3 still goes through the
                                    // server push, so a 409 answer can be reported.
                                    if (event!!.maxRsvps == -1 && (event!!.category == null || event!!.category?.maxRsvps == -1)) {
                                        eventRsvpService.saveAndSync(rsvp)
                                        //hide the rsvp option immediately
                                        ToastUtils.showErrorToast(activity, localiser.getString("event_calendar.message.rsvp_attending"))

                                        showRsvpConfirmed()
                                        // showRsvpConfirmed always shows the rating container, so
                                        // it is hidden again here when rating is disabled.
                                        if (!eventCalendarConfig.isRatingEnabled()) {
                                            requireView().findViewById<RelativeLayout>(ResourceIds.rating_container).setVisibility(View.GONE)
                                        }

                                        // Posted after the local save so subscribers get the event
                                        // JSON; no refetch follows on this path.
                                        de.greenrobot.event.EventBus.getDefault().post(PostEvent(event!!.toString(), Event.eventType))
                                    } else {
                                        // The button is dimmed and disabled while the push is
                                        // pending, so a second tap cannot send another attend.
                                        // Both callbacks re-enable it, but only if the view still
                                        // exists.
                                        requireView().findViewById<Button>(ResourceIds.rsvp).setAlpha(0.5f)
                                        requireView().findViewById<Button>(ResourceIds.rsvp).setEnabled(false)
                                        eventRsvpService.pushItemAndMarkSynced(rsvp, object : IndexedCallback<String>(){
                                            // On this path, a disabled rating feature hides the
                                            // container that showRsvpConfirmed shows only when the
                                            // refetch below rebinds through bindRsvpsAndCards.
                                            override fun onSuccess(didQueue: Int, data: String) {
                                                if (isViewReady()) {
                                                    requireView().findViewById<Button>(ResourceIds.rsvp).setAlpha(1.0f)
                                                    requireView().findViewById<Button>(ResourceIds.rsvp).setEnabled(true)


                                                    ToastUtils.showErrorToast(activity, localiser.getString("event_calendar.message.rsvp_attending"))

                                                    showRsvpConfirmed()

                                                    de.greenrobot.event.EventBus.getDefault().post(PostEvent(event!!.toString(), Event.eventType))

                                                    //reload from server
                                                    loadData(false)
                                                }
                                            }

                                            // Here didQueue carries the status code: 409 gets the
                                            // category-limit message and any other value gets the
                                            // generic failure. Both branches refetch so the badge
                                            // and button match the refetched event.
                                            override fun onFailure(didQueue: Int, errorMsg: MutableList<String>) {
                                                if (isViewReady()) {
                                                    requireView().findViewById<Button>(ResourceIds.rsvp).setAlpha(1.0f)
                                                    requireView().findViewById<Button>(ResourceIds.rsvp).setEnabled(true)
                                                    //status conflict means rsvp wasn't done because category max rsvps exceeded
                                                    if (didQueue == 409) {
                                                        ToastUtils.showInfoToast(activity, localiser.getString("event_calendar.message.rsvp_failed_max_categories"))
                                                        loadData(false)
                                                    } else {
                                                        ToastUtils.showInfoToast(activity, localiser.getString("event_calendar.message.rsvp_failed"))
                                                        loadData(false)
                                                    }
                                                }
                                            }
                                        })
                                    }
                                }
                            }
                        })
                    }
                })
            }
        })

        // The Q&A, RSVP-list and notes cards each open a modal activity with the same extras:
        // level, a title, the event serialised by toString, and the feature id. The intent given
        // to IntentBuilder is the one started, after build() has run.
        requireView().findViewById<RelativeLayout>(ResourceIds.qanda_card).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(activity, EventQuestionsModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.setLevel(level)
                intentBuilder.put("title", localiser.getString("event_calendar.labels.q_and_a"))
                intentBuilder.put("event", event!!.toString())
                intentBuilder.put("feature_id", featureId)
                intentBuilder.build()
                startActivity(intent)
            }
        })

        requireView().findViewById<LinearLayout>(ResourceIds.rsvps_card).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(activity, EventRsvpsModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.setLevel(level)
                // Unlike the other two cards, this title is the fixed text "Rsvps" rather than a
                // localiser string.
                intentBuilder.put("title", "Rsvps")
                intentBuilder.put("event", event!!.toString())
                intentBuilder.put("feature_id", featureId)
                intentBuilder.build()
                startActivity(intent)
            }
        })


        requireView().findViewById<RelativeLayout>(ResourceIds.notes_card).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(activity, EventNotesModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.setLevel(level)
                intentBuilder.put("title", localiser.getString("event_calendar.labels.notes"))
                intentBuilder.put("event", event!!.toString())
                intentBuilder.put("feature_id", featureId)
                intentBuilder.build()
                startActivity(intent)
            }
        })

        // The login action is empty, so tapping the badge does nothing beyond what
        // LoginGuard.requireLogin itself does.
        requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                LoginGuard.requireLogin(activity, level, object: Action { override fun execute() { } })
            }
        })

        // Only changes made by the user submit; setRating from bindEventDetails arrives with
        // fromUser false. Each star change saves at once. The OK/cancel panel fades in over 300 ms
        // only when it is GONE, so further changes do not restart the animation.
        requireView().findViewById<RatingBar>(ResourceIds.rating).setOnRatingBarChangeListener   (object : RatingBar.OnRatingBarChangeListener{
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                LoginGuard.requireLogin(activity, level, object: Action{
                    override fun execute() {
                        if (fromUser) {
                            submitRating()
                            if (requireView().findViewById<LinearLayout>(ResourceIds.rating_submit_container).getVisibility() == View.GONE) {
                                val animator = com.easyandroidanimations.library.FadeInAnimation(requireView().findViewById<LinearLayout>(ResourceIds.rating_submit_container))
                                animator.setDuration(300L)
                                animator.animate()
                            }
                        }
                    }
                })
            }
        })

        // OK saves again with the current feedback text, closes the panel and keyboard, and
        // confirms with a long snackbar.
        requireView().findViewById<Button>(ResourceIds.rating_ok).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                submitRating()
                requireView().findViewById<LinearLayout>(ResourceIds.rating_submit_container).setVisibility(View.GONE)
                ImageUtils.hideKeyboard(activity)
                val snackbar = Snackbar
                        .make(requireView(), localiser!!.getString("event_calendar.message.rating_saved"), Snackbar.LENGTH_LONG)
                snackbar.show()
            }
        })

        // Cancel only closes the panel. The rating already saved by the star change stays saved,
        // and typed feedback stays in the box without being saved.
        requireView().findViewById<Button>(ResourceIds.rating_cancel).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                requireView().findViewById<LinearLayout>(ResourceIds.rating_submit_container).setVisibility(View.GONE)
                ImageUtils.hideKeyboard(activity)
            }
        })

        // Expansion is one-way: maxLines becomes Integer.MAX_VALUE and the link hides itself.
        // requestLayout and invalidate then make the text view measure and redraw at full length.
        requireView().findViewById<TextView>(ResourceIds.read_more).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                requireView().findViewById<TextView>(ResourceIds.description).setMaxLines(Integer.MAX_VALUE)
                descriptionExpanded = !descriptionExpanded
                requireView().findViewById<TextView>(ResourceIds.description).requestLayout()
                requireView().findViewById<TextView>(ResourceIds.description).invalidate()
                requireView().findViewById<TextView>(ResourceIds.read_more).setVisibility(View.GONE)
            }
        })

    }

    /**
     * Applies theme colours, tinted icons and localised labels after super.refresh(). It reads
     * views and eventCalendarConfig, so it needs both the view and the settings from onCreate.
     */
    override fun refresh() {
        super.refresh()

        themer.styleGradientCard(requireView().findViewById<ObservableScrollView>(ResourceIds.container))
        themer.styleCardAll(requireView().findViewById<RelativeLayout>(ResourceIds.event_header) , listOf(requireView().findViewById<TextView>(ResourceIds.title), requireView().findViewById<TextView>(ResourceIds.time), requireView().findViewById<TextView>(ResourceIds.location_title), requireView().findViewById<TextView>(ResourceIds.description)), mutableListOf())
        themer.styleCardAll(requireView().findViewById<RelativeLayout>(ResourceIds.rating_container) , listOf(requireView().findViewById<TextView>(ResourceIds.rating_label)), listOf())

        requireView().findViewById<TextView>(ResourceIds.categories).setTextColor(themer!!.accentColor())
        themer.styleButtonsPlain(listOf(requireView().findViewById<Button>(ResourceIds.rsvp)))

        // The cast requires the layout to give rsvp_badge a GradientDrawable background, and the
        // same holds for rsvp4 below; any other drawable throws ClassCastException.
        var bg = requireView().findViewById<TextView>(ResourceIds.rsvp_badge).getBackground() as GradientDrawable
        bg.setColor(themer.greenColor())
        requireView().findViewById<TextView>(ResourceIds.rsvp_badge).setTextColor(themer.whiteColor())

        // Avatar borders use the link colour at half alpha.
        var profileBorderColor = ImageUtils.withAlpha(themer.linkColor(), .5f)
        requireView().findViewById<CircleImageView>(ResourceIds.rsvp1).setBorderColor(profileBorderColor)
        requireView().findViewById<CircleImageView>(ResourceIds.rsvp2).setBorderColor(profileBorderColor)
        requireView().findViewById<CircleImageView>(ResourceIds.rsvp3).setBorderColor(profileBorderColor)
        themer.styleCardAll(requireView().findViewById<RelativeLayout>(ResourceIds.notes_card), listOf(requireView().findViewById<TextView>(ResourceIds.notes)), mutableListOf())
        requireView().findViewById<ImageView>(ResourceIds.notes_icon).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.documents, themer.linkColor()))
        requireView().findViewById<TextView>(ResourceIds.notes).setText(localiser.getString("event_calendar.labels.notes"))

        themer.styleCardAll(requireView().findViewById<RelativeLayout>(ResourceIds.speakers_card), Arrays.asList(requireView().findViewById<TextView>(ResourceIds.speakers)), mutableListOf())
        requireView().findViewById<TextView>(ResourceIds.speakers).setText(localiser.getString("event_calendar.labels.speakers"))

        themer.styleCardAll(requireView().findViewById<RelativeLayout>(ResourceIds.qanda_card), Arrays.asList(requireView().findViewById<TextView>(ResourceIds.qanda)), mutableListOf())
        requireView().findViewById<ImageView>(ResourceIds.qanda_icon).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.faqs, themer.linkColor()))
        requireView().findViewById<TextView>(ResourceIds.qanda).setText(localiser.getString("event_calendar.labels.q_and_a"))

        themer.styleCardAll(requireView().findViewById<LinearLayout >(ResourceIds.rsvps_card), Arrays.asList(requireView().findViewById<TextView>(ResourceIds.rsvps_title), requireView().findViewById<TextView>(ResourceIds.rsvp4)), mutableListOf())

        themer.applyPrimaryCard(requireView().findViewById<LinearLayout>(ResourceIds.bottom_bar))
        themer.applyBackgroundTexts(Arrays.asList(requireView().findViewById<EditText>(ResourceIds.feedback_edit) as TextView))

        requireView().findViewById<AspectImageView>(ResourceIds.location).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.location_black_filled, themer.linkColor()))
        //tint the rating bar's third drawable layer with the fallback color
        if (requireView().findViewById<RatingBar>(ResourceIds.rating).getProgressDrawable() is LayerDrawable) {
            // The is-check above keeps this cast from throwing when the progress drawable is not a
            // LayerDrawable.
            val stars = requireView().findViewById<RatingBar>(ResourceIds.rating).getProgressDrawable() as LayerDrawable
            stars.getDrawable(2).setColorFilter(themer.fallbackColor(), PorterDuff.Mode.SRC_ATOP)
        }

        themer.applyPrimaryCard(requireView().findViewById<Button>(ResourceIds.rating_ok))
        themer.applyPrimaryCard(requireView().findViewById<Button>(ResourceIds.rating_cancel))
        requireView().findViewById<Button>(ResourceIds.rating_ok).setTextColor(themer.accentColor())
        requireView().findViewById<Button>(ResourceIds.rating_cancel).setTextColor(themer.linkColor())

        bg = requireView().findViewById<TextView>(ResourceIds.rsvp4).getBackground() as GradientDrawable
        bg.setColor(themer.accentColor())
        requireView().findViewById<TextView>(ResourceIds.rsvp4).setTextColor(themer.secondaryColor())
        requireView().findViewById<EditText>(ResourceIds.feedback_edit).setHint(localiser.getString("event_calendar.labels.feedback_hint"))

        // Time visibility is set only here, not in bindEventDetails, so rebinds that set the time
        // text leave it hidden while the setting is off.
        if (!eventCalendarConfig.isTimeVisible()) {
            requireView().findViewById<TextView>(ResourceIds.time).setVisibility(View.GONE)
        }

        val drawable = ImageUtils.tintedBitmap(activity, R.drawable.faqs_more, themer.linkColor())
        requireView().findViewById<ImageView>(ResourceIds.notes_more).setImageBitmap(drawable)
        requireView().findViewById<ImageView>(ResourceIds.notes_more).setImageBitmap(drawable)

        requireView().findViewById<TextView>(ResourceIds.rating_label).setText(localiser.getString("session.labels.rating"))
        requireView().findViewById<Button>(ResourceIds.rating_ok).setText(localiser.getString("global.labels.ok"))
        requireView().findViewById<Button>(ResourceIds.rating_cancel).setText(localiser.getString("global.labels.cancel"))
    }

    /**
     * Left empty: this class sets up its views in initViews2, initData and refresh.
     */
    override fun initViews() {

    }

    /**
     * Forwards each activity result, after the base handling, to every child fragment, so children
     * receive results delivered to this fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val fragments: MutableList<Fragment>? = childFragmentManager.fragments
        fragments?.let {
          for (fragment: Fragment in it) {
              fragment.onActivityResult(requestCode, resultCode, intent)
          }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.event
    }

    /**
     * Creates the three repositories for featureId and level and reads the feature's config.
     * featureId must be set, or each !! throws. If getFeature returns null, CalendarSettings is
     * built from a null config.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            eventsService = EventAttendeeRepository(requireActivity(), featureId!!, level)
            eventRsvpService = EventRsvpRepository(requireActivity(), featureId!!, level)
            eventRatingService = EventRatingRepository(requireActivity(), featureId!!, level)

            val feature = level.createDatabase(requireActivity()).app.getFeature(featureId!!)
            val featureConfig = feature?.featureConfig
            eventCalendarConfig = CalendarSettings(featureConfig)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
