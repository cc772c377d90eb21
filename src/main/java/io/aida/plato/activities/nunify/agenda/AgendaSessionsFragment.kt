/*
 * Shows an agenda's sessions in a RecyclerView and keeps their live-stream state in step with a
 * Firebase Realtime Database node. onCreate reads the fragment arguments and builds the repository
 * and database handle. initViews2 then loads sessions asynchronously and narrows them by the
 * optional date. For a logged-in user who asked for their own sessions, it also keeps only those
 * with approved RSVPs before building the adapter. onContentShown attaches a child listener under
 * the organisation's live_sessions node that sets each matching session's stream_status, and
 * onPauseCleanup detaches it. Track, location and search events arriving through EventBus between
 * onViewCreated and onDestroyView reapply the adapter filters, and post events replace a single
 * session.
 */
package io.aida.plato.activities.nunify.agenda

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.models.ActivityStart
import io.aida.plato.models.LabelList
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.Session
import io.aida.plato.models.SessionList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.SessionRepository
import io.aida.plato.repository2.SessionRsvpsFeature
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.Action
import io.aida.plato.util.DateUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.ui.recycler.RecyclerViews
import kotlinx.android.synthetic.main.sessions.*

class AgendaSessionsFragment : StarterFragment() {
    private var adapter: AgendaAdapter? = null
    private lateinit var database: FirebaseDatabase
    // Non-null only while subscribed; onPauseCleanup sets it to null, so the re-attach in
    // loadSessions is skipped while the fragment is paused.
    private var liveSessionsListener: ChildEventListener? = null
    private lateinit var orgRef: DatabaseReference
    private lateinit var liveSessionsRef: DatabaseReference
    lateinit private var sessionsService: SessionRepository
    // Assigned only in the load callback; live-session events that arrive before the first load
    // are ignored through sessionsLoaded.
    lateinit private var sessions: SessionList
    lateinit private var featureId: String
    lateinit private var layout: String
    // Track and location filters start empty until an AgendaData event supplies them.
    private var myXtracts: LabelList = LabelList()
    private var sortOrder: NamedLocationList = NamedLocationList()
    private var mySessionsOnly: Boolean = false
    private lateinit var app: FirebaseApp
    private lateinit var layoutManager: LinearLayoutManager
    private var searchQuery: String = ""
    // Comes from the optional "date" argument; null means sessions are not filtered by date.
    private var date: org.threeten.bp.LocalDate? = null

    override fun getLayoutResId(): Int {
        return R.layout.sessions
    }

    // Sessions listed under live_sessions are marked as streaming; removal marks them as stopped.
    private fun subscribeLiveSessions() {

        liveSessionsListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, s: String?) {
                // Each child key is a session id and its value a start-time string; the cast
                // throws if a value is not a String.
                if (snapshot.value != null && sessionsLoaded()) {
                    val sessionId = snapshot.key!!
                    val timeCreated = snapshot.value as String
                    // The ActivityStart only carries the id for the lookup; the status change is
                    // made by copying the session's JSON, overriding stream_status, and storing
                    // the copy through putSession.
                    val start = ActivityStart(JsonBuilder().apply {
                        putString("id", sessionId)
                        putString("started_at", timeCreated)
                    }.build())
                    val session = sessions.findSession(start.id)
                    if (session != null) {
                        sessions.putSession(Session(JsonBuilder(JsonParser.parseObject(session.toString())).apply {
                            putInt("stream_status", 1)
                        }.build()))
                        // The adapter is given the whole list again and redrawn in full, since the
                        // changed row's position is not worked out here.
                        adapter?.updateSessions(sessions)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            // Mirrors onChildAdded but writes stream_status 0, so a session that leaves the live
            // node reads as stopped.
            override fun onChildRemoved(snapshot: DataSnapshot) {
                if (snapshot.value != null && sessionsLoaded()) {
                    val sessionId = snapshot.key!!
                    val timeCreated = snapshot.value as String
                    val start = ActivityStart(JsonBuilder().apply {
                        putString("id", sessionId)
                        putString("started_at", timeCreated)
                    }.build())
                    val session = sessions.findSession(start.id)
                    if (session != null) {
                        sessions.putSession(Session(JsonBuilder(JsonParser.parseObject(session.toString())).apply {
                            putInt("stream_status", 0)
                        }.build()))
                        adapter?.updateSessions(sessions)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }

            override fun onChildChanged(snapshot: DataSnapshot, s: String?) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, s: String?) {
            }
        }

        // Runs on every onContentShown, building a fresh listener and references for
        // orgs/<organisationId>/live_sessions each time.
        orgRef = database.getReference("orgs/" + level.organisationId)
        liveSessionsRef = orgRef.child("live_sessions")
        liveSessionsRef.addChildEventListener(liveSessionsListener!!)
    }

    // Uses Kotlin's isInitialized check on the property reference, because reading an unset
    // lateinit throws.
    private fun sessionsLoaded(): Boolean = this::sessions.isInitialized

    private fun loadSessions() {
        sessionsService.loadAsync(object : FragmentCallback<SessionList>(this) {
            override fun onResult(success: Boolean, data: SessionList) {
                sessions = data
                // Filters run in a fixed order, date first and then RSVPs: 10 sessions with 4 on
                // the chosen date, 1 of them with an approved RSVP, leave a single row.
                layoutManager = LinearLayoutManager(activity)
                if (date != null) {
                    val dateSessions = SessionList()
                    dateSessions.addAll(sessions.filterByDate(date!!))
                    sessions = dateSessions
                }
                // The RSVP filter runs only when LoginGuard performs the action; when
                // mySessionsOnly is false the list passes through unchanged.
                LoginGuard.ifLoggedIn(activity, level, object : Action {
                    override fun perform() {
                        if (mySessionsOnly) {
                            val sessionRsvpService = SessionRsvpsFeature(requireActivity(), featureId, level)
                            val mySessions = SessionList()
                            for (session in sessions) {
                                val value = sessionRsvpService.findById(session.identity)
                                // A session is kept only when an RSVP is found and it is approved;
                                // missing or unapproved RSVPs drop it.
                                if (value != null && value.isApproved) {
                                    mySessions.add(session)
                                }
                            }
                            sessions = mySessions
                        }
                    }
                })
                adapter = AgendaAdapter(requireActivity(), sessions, level, featureId, layout)
                list.layoutManager = layoutManager
                list.setHasFixedSize(true)
                list.adapter = wrapAdapter(adapter!!)
                // The current filters are reapplied to the new adapter, so tracks, locations or
                // search text set before the load still take effect.
                adapter?.updateFilters(myXtracts, sortOrder, searchQuery)
                // Re-attaching replays onChildAdded for sessions that were already live.
                if (this@AgendaSessionsFragment::liveSessionsRef.isInitialized && liveSessionsListener != null) {
                    liveSessionsRef.removeEventListener(liveSessionsListener!!)
                    liveSessionsRef.addChildEventListener(liveSessionsListener!!)
                }
                fadeOutProgress()
            }
        })
    }

    override fun initData() {
    }

    override fun initViews() {
        // The loading container is hidden at once; progress is cleared later by fadeOutProgress
        // when the load returns.
        loading_container.visibility = View.GONE
        RecyclerViews.disableChangeAnimations(list)
    }

    override fun initViews2() {
        // Sessions load here rather than in initData, which is left empty.
        loadSessions()

    }

    override fun onPauseCleanup() {
        // Detaching and clearing the listener pairs with the fresh subscription made in
        // onContentShown.
        if (this::liveSessionsRef.isInitialized && liveSessionsListener != null) {
            liveSessionsRef.removeEventListener(liveSessionsListener!!)
            liveSessionsListener = null
        }
    }

    override fun onContentShown() {
        subscribeLiveSessions()
        // layoutManager is created only in the load callback, so before the first load there are
        // no visible rows to refresh.
        if (this::layoutManager.isInitialized) {
            RecyclerViews.notifyVisibleItemsChanged(adapter, layoutManager)
        }
    }

    fun refreshFilters() {
        adapter?.updateFilters(myXtracts, sortOrder, searchQuery)
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        val ext = arguments

        // feature_id and layout are required arguments, and the !! throws if either is missing;
        // date is an optional ISO string.
        featureId = ext!!.getString("feature_id")!!
        layout = ext.getString("layout")!!
        val date = ext.getString("date")
        date?.let {
            this.date = DateUtils.parseIsoDate(date)
        }
       mySessionsOnly = ext.getBoolean("my_sessions", false)
        sessionsService = SessionRepository(requireActivity(), featureId, level)
        // Uses a named FirebaseApp instead of the default one; Firebase.app throws if no app with
        // that name has been initialised.
        app = Firebase.app("nunify-fb")
        FirebaseAuth.getInstance(app)
        database = Firebase.database(app, "https://realtime-db.example/")
    }

    override fun onDestroyView() {
        // Unregistering here matches the registration in onViewCreated, so events stop reaching
        // the fragment once its list view is gone.
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()

    }

    // EventBus routes by the onEvent name and parameter type; this handler takes the selected
    // tracks and locations.
    fun onEvent(event: AgendaData) {
        myXtracts = event.tracks
        sortOrder = event.locations
        refreshFilters()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        de.greenrobot.event.EventBus.getDefault().register(this)
    }

    fun onEvent(event: PostEvent) {
        if (event.resourceName == Session.RESOURCE_NAME) {
            // Only posts for the session resource are handled; the payload is parsed into a
            // Session and the adapter updates that single item.
            val updated = Session(JsonParser.parseObject(event.payload))
            adapter?.updateItem(updated)
        }
    }

    fun onEvent(event: SearchQuery) {
        // The text is kept in a field so that loadSessions applies it again after a reload.
        searchQuery = event.searchText
        refreshFilters()
    }
}
