/*
 * Shows one agenda tab. onCreate reads the arguments and builds the session repository.
 * onViewCreated registers the fragment on the EventBus, and onDestroyView unregisters it.
 * initViews hides the loading container, and initViews2 starts the load. Filter and search events
 * can arrive before the sessions load, and even before any adapter exists, so each event first
 * saves its values in fields. The load then applies the saved values to the new adapter, and later
 * events apply them at once.
 */
package io.aida.plato.activities.agenda

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.base.StarterFragment
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.LabelList
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.SessionList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.SessionRepository
import io.aida.plato.util.DateUtils
import org.threeten.bp.LocalDate

/**
 * One tab of AgendaFragment: the sessions of one date as AgendaSessionAdapter cards. The track
 * and location filters (AgendaFilters) and the search text (SearchQueryEvent) narrow the list.
 * Arguments: level, "feature_id", "layout" and the ISO "date".
 */
class AgendaDayFragment : StarterFragment() {

    private lateinit var sessionsService: SessionRepository
    private lateinit var featureId: String
    private lateinit var layout: String
    private var date: LocalDate? = null
    /**
     * Null until the first load completes; both event handlers skip the adapter while it is null.
     */
    private var adapter: AgendaSessionAdapter? = null
    /**
     * These three start empty. Each event overwrites its own field and then applies all three
     * together, so a search keeps the current track and location filters, and a filter change
     * keeps the search text.
     */
    private var filterTracks = LabelList()
    private var filterLocations = NamedLocationList()
    private var searchText = ""

    override fun getLayoutResId(): Int {
        return R.layout.sessions
    }

    private fun loadSessions() {
        sessionsService.loadAsync(object : FragmentCallback<SessionList>(this) {
            // The success flag is not checked; whatever list arrives is filtered and shown.
            override fun onResult(success: Boolean, data: SessionList) {
                var sessions = data
                // Without a date every session is listed.
                if (date != null) {
                    // When a date is set, only the sessions that filterByDate keeps for that date
                    // remain. Without a date the whole list is used unchanged.
                    sessions = SessionList(data.filterByDate(date!!))
                }
                adapter = AgendaSessionAdapter(requireActivity(), sessions, level, featureId, layout)
                val list = requireView().findViewById<RecyclerView>(ResourceIds.list)
                list.layoutManager = LinearLayoutManager(activity)
                // The list's own size does not depend on its content, so RecyclerView can skip a
                // relayout when items change.
                list.setHasFixedSize(true)
                list.adapter = wrapAdapter(adapter!!)
                // Filters and search text that arrived before the list loaded apply now.
                adapter!!.applyFilters(filterTracks, filterLocations, searchText)
                fadeOutProgress()
            }
        })
    }

    override fun initViews() {
        requireView().findViewById<View>(ResourceIds.loading_container).visibility = View.GONE
    }

    override fun initData() {
    }

    override fun initViews2() {
        loadSessions()
    }

    override fun refresh() {
    }

    fun onEvent(event: AgendaFilters) {
        filterTracks = event.tracks
        filterLocations = event.locations
        // Safe call: before the load the new filters are only stored, and loadSessions applies
        // them later.
        adapter?.applyFilters(filterTracks, filterLocations, searchText)
    }

    fun onEvent(event: SearchQueryEvent) {
        // A cleared search box arrives here as an empty query from SearchListener.
        searchText = event.query
        adapter?.applyFilters(filterTracks, filterLocations, searchText)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration lasts as long as the view does, so the handlers run only while there is a
        // view to update.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Unregistered before super.onDestroyView, so no event reaches the fragment after its view
        // is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "feature_id" and "layout" are required; "date" is optional.
        val args = requireArguments()
        // The !! throws when "feature_id" or "layout" is missing, so both arguments must be set by
        // whoever creates the tab.
        featureId = args.getString("feature_id")!!
        layout = args.getString("layout")!!
        args.getString("date")?.let {
            date = DateUtils.parseIsoDate(it)
        }
        // Built in onCreate, before initViews2 calls loadSessions, which relies on it.
        sessionsService = SessionRepository(requireActivity(), featureId, level)
    }
}
