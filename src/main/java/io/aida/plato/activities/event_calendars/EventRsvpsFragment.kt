/*
 * Lists the users who RSVP'd to one event, with a search box that filters the list and overlays
 * for loading and retry. An empty list is wired into the RecyclerView first. Each time content is
 * shown or refreshed, the repository is asked for the event's RSVPs, and the adapter is rebuilt
 * only when the returned list differs from the current one. While a load runs, the loading overlay
 * covers the list. If the load fails, a retry overlay appears whose button starts the same load
 * again. Views are looked up in initViews and dereferenced with !! elsewhere, so they must exist
 * before loads or styling run.
 */
package io.aida.plato.activities.event_calendars

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.activities.connects.UserListAdapter
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.models.Event
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.EventAttendeeRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.ui.recycler.RecyclerViews
import io.aida.plato.util.ViewGroupUtils
import io.aida.plato.util.json.JsonParser
import java.util.Arrays

class EventRsvpsFragment : StarterFragment() {

    private var list: RecyclerView? = null
    private var loadingOverlay: View? = null
    private var retryOverlay: View? = null
    /**
     * Starts empty, so initViews2 can attach an empty list before any RSVPs arrive.
     */
    private var rsvps: UserList = UserList()
    private var loadingText: TextView? = null
    private var retryText: TextView? = null
    private var retryButton: Button? = null

    private var adapter: UserListAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var loader: EventAttendeeRepository? = null
    private var event: Event? = null
    private var searchController: SearchController? = null
    private var progressWheel: ProgressWheel? = null
    private var retryContainer: View? = null
    private var loadingContainer: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = arguments!!
        val featureId = extras.getString("feature_id")
        val rawEvent = extras.getString("event")!!
        event = Event(JsonParser.parseObject(rawEvent))
        val fragmentActivity = requireActivity()
        // The repository is built from the feature id alone. The event identity is passed on each
        // loadRsvps call instead.
        loader = EventAttendeeRepository(fragmentActivity, featureId!!, level)
    }

    /**
     * Loads the event's RSVPs, showing the loading overlay meanwhile and the retry overlay on failure
     */
    private fun loadRsvps() {
        // Both overlays are reset before every attempt, so a retry hides the retry overlay while
        // the new load runs.
        retryOverlay!!.visibility = View.GONE
        loadingOverlay!!.visibility = View.VISIBLE
        progressWheel!!.spin()
        loader!!.loadRsvps(event!!.identity, object : LoadCallback<UserList>() {

            override fun onFailure(errors: MutableList<String>?) {
                // Callbacks that arrive after the view is gone are dropped.
                if (isViewReady()) {
                    getLoadingOverlay()!!.visibility = View.GONE
                    retryOverlay!!.visibility = View.VISIBLE
                }
            }

            override fun onSuccess(data: UserList) {
                if (isViewReady()) {
                    // When the returned list equals the displayed one, the existing adapter is
                    // kept instead of being replaced.
                    if (rsvps != data) {
                        rsvps = data
                        setupAdapter()
                    }
                    // The loading overlay is hidden on success whether or not the data changed.
                    getLoadingOverlay()!!.visibility = View.GONE
                }
            }
        })
    }

    private fun setupAdapter() {
        // A fresh layout manager and adapter are stored in fields, so onContentShown and the
        // search listener work on the current ones.
        layoutManager = LinearLayoutManager(activity)
        adapter = UserListAdapter(requireActivity(), rsvps, level, null, true)
        list!!.layoutManager = layoutManager
        list!!.setHasFixedSize(true)
        list!!.adapter = wrapAdapter(adapter!!)
    }

    override fun initViews2() {
        setupAdapter()
        fadeOutProgress()
    }

    override fun onContentShown() {
        // The visible rows are redrawn with the current adapter before a new fetch starts.
        RecyclerViews.notifyVisibleItemsChanged(adapter, layoutManager)
        loadRsvps()
    }

    override fun getLayoutResId(): Int {
        return R.layout.event_rsvps
    }

    protected fun getLoadingOverlay(): View? {
        return loadingOverlay
    }

    /**
     * Any component event is handled like the content being shown again: rows are redrawn and the
     * RSVPs reloaded.
     */
    override fun refresh(componentEvent: ComponentEvent?) {
        onContentShown()
    }

    override fun initData() {
        searchController = SearchController()
        searchController!!.setup(activity, requireView(), themer, false, null, object : SearchListener() {
            override fun onSearch(text: String) {
                // The adapter can still be null if search fires before setupAdapter has run.
                if (adapter != null) {
                    adapter!!.filterUsers(text)
                }
            }

            override fun onOpen() {

            }

            override fun onClear() {
                // Clearing the search filters with an empty string.
                onSearch("")
            }
        })
        retryButton!!.setOnClickListener(View.OnClickListener {
            loadRsvps()
        })
    }

    override fun initViews() {
        list = requireView().findViewById<View>(R.id.list) as RecyclerView
        loadingOverlay = requireView().findViewById<View>(R.id.loading_overlay)
        retryOverlay = requireView().findViewById<View>(R.id.retry_overlay)
        loadingContainer = requireView().findViewById<View>(R.id.loading_container)
        loadingText = requireView().findViewById<View>(R.id.loading_text) as TextView
        retryContainer = requireView().findViewById<View>(R.id.retry_container)
        retryText = requireView().findViewById<View>(R.id.retry_text) as TextView
        retryButton = requireView().findViewById<View>(R.id.retry) as Button
        // Both overlays start hidden until the first load shows the loading overlay.
        loadingOverlay!!.visibility = View.GONE
        retryOverlay!!.visibility = View.GONE
        progressWheel = requireView().findViewById<View>(R.id.progress_wheel) as ProgressWheel

        // Change animations are turned off for the list, and the app bar's elevation is removed.
        RecyclerViews.disableChangeAnimations(list)
        val appbarlayout = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        ViewGroupUtils.disableElevation(appbarlayout)


    }

    override fun refresh() {
        themer.styleGradientCard(requireView())

        // The retry and loading cards are each styled together with their own message text.
        themer.styleCardAll(retryContainer!!, Arrays.asList(retryText!!), ArrayList())
        themer.styleCardAll(loadingContainer!!, Arrays.asList(loadingText!!), ArrayList())
        progressWheel!!.setBarColor(themer.linkColor())
    }
}
