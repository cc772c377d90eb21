/*
 * Shows one agenda session and lets a logged-in user RSVP to it, rate it and open its Q&A, notes
 * and location screens. onCreate builds the three repositories from featureId and level.
 * initViews2 looks the session up in the cached agenda list and falls back to loadData, which
 * fetches it by itemId; either path stores it in the session field and calls bindSession.
 * bindSession, bindRsvp and the click handlers set up in initData all read that field with !!.
 * refresh restyles the card and relabels the fixed texts.
 */
package io.aida.plato.activities.agenda

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.models.Session
import io.aida.plato.models.SessionCheck
import io.aida.plato.models.SessionList
import io.aida.plato.models.SessionRating
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SessionRatingsFeature
import io.aida.plato.repository2.SessionRepository
import io.aida.plato.repository2.SessionRsvpsFeature
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.util.Locale

/**
 * One session of the classic agenda, opened from its card through FeatureItemModalActivity: time,
 * location, tracks, speakers and description, the user's RSVP (which schedules the
 * SendSessionReminder for the session's start) and rating, and the session's Q&A and notes.
 */
class SessionDetailFragment : LoadingRetryFragment() {
    /**
     * Built in onCreate; being lateinit, any use before onCreate throws instead of returning null.
     */
    private lateinit var sessionsService: SessionRepository
    private lateinit var rsvpService: SessionRsvpsFeature
    private lateinit var ratingService: SessionRatingsFeature
    /**
     * Stays null until the cached lookup or the fetch succeeds; everything below dereferences it
     * with !!.
     */
    private var session: Session? = null

    override fun getLayoutResId(): Int = R.layout.session_detail

    /** The cached agenda holds the session; otherwise it is fetched by itemId. */
    override fun initViews2() {
        // findSession on the cached list picks the path: a hit binds with no request, while a null
        // result calls loadData(true), which raises its own loading overlay.
        sessionsService.loadAsync(object : FragmentCallback<SessionList>(this) {
            override fun onResult(success: Boolean, data: SessionList) {
                val cached = data.findSession(itemId)
                if (cached == null) {
                    loadData(true)
                } else {
                    session = cached
                    bindSession()
                }
                // Runs on both paths, so the initial progress fades out even while a fallback
                // fetch is still pending.
                fadeOutProgress()
            }
        })
    }

    override fun loadData(shouldRefresh: Boolean) {
        // Only a call that asks for a refresh resets the overlays, hiding the retry overlay and
        // starting the spinner before the request goes out.
        if (shouldRefresh) {
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel.spin()
        }
        // itemId must be set, or the !! throws; the body arrives as raw JSON text and is parsed
        // into a Session.
        sessionsService.fetchById(itemId!!, object : LoadCallback<String>() {
            override fun onSuccess(data: String) {
                // The response can arrive after the view is gone, so nothing is touched unless the
                // view is still ready.
                if (isViewReady()) {
                    session = Session(JsonParser.parseObject(data))
                    loadingOverlay.visibility = View.GONE
                    bindSession()
                }
            }

            // A failure only swaps the loading overlay for the retry overlay; the errors list,
            // which may be null, is never shown.
            override fun onFailure(errors: List<String>?) {
                if (isViewReady()) {
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun bindSession() {
        val session = this.session!!
        val view = requireView()
        // Both patterns use a fixed English locale, so day and month names stay English whatever
        // the device locale, and a time of 14:30 prints as 2:30 PM through the clock pattern.
        val formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("EEE d MMM, h:mm a", Locale.ENGLISH)
        val clock = org.threeten.bp.format.DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        view.findViewById<TextView>(R.id.title).text = session.title
        view.findViewById<TextView>(R.id.time).text = "${session.endTime.format(formatter)} - ${session.date.format(clock)}"
        // A missing location gives an empty title, and the next line hides the whole location row,
        // so its click handler cannot be reached.
        view.findViewById<TextView>(R.id.location_title).text = session.location?.title ?: ""
        view.findViewById<View>(R.id.location_container).visibility = if (session.location == null) View.GONE else View.VISIBLE
        // Track titles are joined with commas; an empty type list leaves the text empty.
        view.findViewById<TextView>(R.id.categories).text = session.type.joinToString(", ") { it.title }
        view.findViewById<TextView>(R.id.description).text = session.description
        view.findViewById<TextView>(R.id.speakers).text = localiser.getString("event_calendar.labels.speakers")
        // One speaker per line; the whole speakers card is hidden when the list is empty.
        view.findViewById<TextView>(R.id.speakers_list).text = session.speakers.joinToString("\n") { it.fullName }
        view.findViewById<View>(R.id.speakers_card).visibility = if (session.speakers.isEmpty()) View.GONE else View.VISIBLE
        bindRsvp()
        // The bar is only set when a rating is stored; with none it keeps the value it already
        // shows.
        val rating = ratingService.findById(session.identity)
        if (rating != null) {
            view.findViewById<RatingBar>(R.id.rating).rating = rating.ratingValue.toFloat()
        }
    }

    private fun bindRsvp() {
        // Attending needs a stored RSVP that is also approved; no RSVP and an unapproved one both
        // hide the badge and show the plain RSVP label.
        val rsvp = rsvpService.findById(session!!.identity)
        val attending = rsvp != null && rsvp.isApproved
        requireView().findViewById<TextView>(R.id.rsvp_badge).visibility = if (attending) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.rsvp).text =
                localiser.getString(if (attending) "event_calendar.labels.rsvp_cancel" else "event_calendar.labels.rsvp")
    }

    /** Saves and sends the RSVP; attending schedules the start reminder. */
    private fun toggleRsvp() {
        val session = this.session!!
        val current = rsvpService.findById(session.identity)
        // The new state inverts what bindRsvp shows: an approved RSVP becomes "no", while none or
        // an unapproved one becomes "yes".
        val attending = !(current != null && current.isApproved)
        val json = JsonBuilder()
        json.put("status", if (attending) "yes" else "no")
        json.put("session_id", session.identity)
        rsvpService.saveAndSync(SessionCheck(json.build()))
        if (attending) scheduleReminder(session)
        bindRsvp()
    }

    /** A SendSessionReminder broadcast at the session's start, carrying session, level and feature_id. */
    private fun scheduleReminder(session: Session) {
        val intent = Intent(requireActivity(), SendSessionReminder::class.java)
        val builder = IntentBuilder(intent)
        builder.withLevel(level)
        builder.putExtra("session", session.toString())
        builder.putExtra("feature_id", featureId)
        // The request code is the session id's hashCode, so RSVPing to the same session again
        // reuses the same PendingIntent and FLAG_UPDATE_CURRENT replaces its extras rather than
        // adding a second alarm.
        val pending = PendingIntent.getBroadcast(requireActivity(), session.identity.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarms = requireActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP fires at that wall-clock time, in epoch milliseconds, and wakes the device;
        // set() does not promise exact delivery on newer Android versions.
        alarms.set(AlarmManager.RTC_WAKEUP, session.endTime.toInstant().toEpochMilli(), pending)
    }

    private fun submitRating(rating: Float) {
        val json = JsonBuilder()
        // The rating goes as text, so three and a half stars is sent as "3.5"; feedback is always
        // empty from this screen.
        json.put("session_id", session!!.identity)
        json.put("rating", rating.toString())
        json.put("feedback", "")
        ratingService.saveAndSync(SessionRating(json.build()))
    }

    /** Q&A and notes get the session as JSON with the level and feature id, as the event screens do. */
    private fun open(type: Class<*>, title: String) {
        val intent = Intent(activity, type)
        val builder = IntentBuilder(intent)
        builder.setLevel(level)
        builder.put("title", title)
        builder.put("session", session!!.toString())
        builder.put("feature_id", featureId)
        builder.put("item_id", session!!.identity)
        startActivity(intent)
    }

    override fun initData() {
        val view = requireView()
        // The change itself sits in the Action's execute, handed to LoginGuard.requireLogin
        // together with the activity and level.
        view.findViewById<Button>(R.id.rsvp).setOnClickListener {
            LoginGuard.requireLogin(activity, level, object : Action {
                override fun execute() { toggleRsvp() }
            })
        }
        view.findViewById<RatingBar>(R.id.rating).setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) {
                LoginGuard.requireLogin(activity, level, object : Action {
                    override fun execute() { submitRating(rating) }
                })
            }
        }
        view.findViewById<View>(R.id.qanda_card).setOnClickListener {
            open(SessionQuestionsModalActivity::class.java, localiser.getString("event_calendar.labels.q_and_a"))
        }
        view.findViewById<View>(R.id.notes_card).setOnClickListener {
            open(SessionNotesModalActivity::class.java, localiser.getString("event_calendar.labels.notes"))
        }
        view.findViewById<View>(R.id.location_container).setOnClickListener {
            val intent = Intent(activity, LocationModalActivity::class.java)
            // The location is handed over as its JSON text, and LocationModalActivity parses it
            // back.
            IntentBuilder(intent).withLevel(level).putExtra("location", session!!.location.toString())
            startActivity(intent)
        }
    }

    override fun refresh() {
        // Runs after the base refresh; the RSVP button's text is left to bindRsvp, and only the
        // fixed labels are set here.
        super.refresh()
        val view = requireView()
        themer.styleGradientCard(view.findViewById(R.id.container))
        themer.styleButtonsPlain(listOf(view.findViewById<Button>(R.id.rsvp)))
        view.findViewById<TextView>(R.id.rsvp_badge).text = localiser.getString("session.labels.attending")
        view.findViewById<TextView>(R.id.rating_label).text = localiser.getString("session.labels.rating")
        view.findViewById<TextView>(R.id.qanda).text = localiser.getString("event_calendar.labels.q_and_a")
        view.findViewById<TextView>(R.id.notes).text = localiser.getString("event_calendar.labels.notes")
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // The repositories need the activity, so they are built here and not at construction; a
        // missing featureId makes the !! throw.
        sessionsService = SessionRepository(requireActivity(), featureId!!, level)
        rsvpService = SessionRsvpsFeature(requireActivity(), featureId!!, level)
        ratingService = SessionRatingsFeature(requireActivity(), featureId!!, level)
    }
}
