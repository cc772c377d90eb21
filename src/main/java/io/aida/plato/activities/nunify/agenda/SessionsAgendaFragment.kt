/*
 * Shows a feature's sessions as tabs, one per session date, with each tab an
 * AgendaSessionsFragment, plus a search bar and a filter panel. onCreate reads feature_id and
 * layout, builds the SessionRepository and reads the feature's AgendaFeatureFlags. initViews2
 * loads the cached sessions and builds the tabs. onContentShown fetches remote data and reloads
 * only when the result differs from what is held. Search text leaves through the EventBus as
 * SearchQuery events. AgendaData events, received only between onViewCreated and onDestroyView,
 * replace the track and location filters that seed the next filter panel.
 */
package io.aida.plato.activities.nunify.agenda

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.greenrobot.event.EventBus
import io.aida.plato.activities.agenda.AgendaFeatureFlags
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.models.LabelList
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.SessionList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SessionRepository
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.NiceDateUtil
import io.aida.plato.util.json.JsonObjectBuilder
import kotlinx.android.synthetic.main.sessions_agenda.*

class SessionsAgendaFragment : StarterFragment() {

    // Forwards search input to the EventBus; clearing posts a SearchQuery holding an empty string
    // rather than posting nothing.
    class SessionSearchListener : SearchListener() {
        override fun onSearchQuery(query: String) {
            EventBus.getDefault().post(SearchQuery(query))
        }

        override fun onSearchCleared() {
            EventBus.getDefault().post(SearchQuery(""))
        }

        override fun onSearchClosed() {

        }

    }


    private lateinit var sessionsService: SessionRepository

    private lateinit var featureId: String
    private lateinit var layout: String
    // Assigned only when the feature exists; otherwise onCreate finishes the host activity
    // instead.
    private lateinit var agendaConfig: AgendaFeatureFlags
    // Holds one fragment per date, in getDates order; populateTabs clears and refills it on every
    // rebuild.
    private val dayFragments = ArrayList<AgendaSessionsFragment>()
    private var sessions: SessionList? = null
    // Both start empty, are replaced by onEvent, and are serialized into each new filter panel's
    // arguments.
    private var filterTracks = LabelList()
    private var filterLocations = NamedLocationList()
    private lateinit var searchableComponent: SearchController

    // Hides the panel, its mask and its close button together; both the close button and an
    // incoming filter event call this.
    private fun hideFilterPanel() {
        filter_view.visibility = View.GONE
        mask.visibility = View.GONE
        close_view_pager.visibility = View.GONE
    }

    // The "filter" argument is a JSON object whose tracks and locations keys hold the string forms
    // of the current lists, so each panel carries the selection last received.
    private fun createFilterFragment(): StarterFragment {
        val filterFragment = SessionFilterFragment()
        val builder = JsonObjectBuilder()
        builder.add("tracks", filterTracks.toString())
        builder.add("locations", filterLocations.toString())
        val filters = builder.build().toString()
        val arguments = Bundle()
        ArgumentsHelper.putLevel(arguments, level)
        arguments.putString("feature_id", featureId)
        arguments.putString("filter", filters)
        filterFragment.arguments = arguments
        return filterFragment
    }

    private fun loadSessions() {
        sessionsService.loadAsync(object : FragmentCallback<SessionList>(this@SessionsAgendaFragment) {
            // An IllegalStateException raised while storing, rebuilding or styling is caught and
            // dropped, so it never escapes the callback.
            override fun onResult(success: Boolean, sessions: SessionList) {
                try {
                    this@SessionsAgendaFragment.sessions = sessions
                    populateTabs(pager)
                    themer.styleTabLayout(tabs)
                    fadeOutProgress()
                } catch (e: IllegalStateException) {

                }
            }
        })
    }


    // Any existing adapter is torn down first: its fragments, tabs and pager views are cleared and
    // the adapter detached before a new one is built. With no session list, no adapter is attached
    // and the pager stays empty.
    private fun populateTabs(viewPager: ViewPager) {
        if (viewPager.adapter != null) {
            val existingAdapter = viewPager.adapter as ViewPagerAdapter
            existingAdapter.clearFragments()
            tabs.removeAllTabs()
            viewPager.removeAllViews()
            viewPager.adapter = null

        }
        val adapter = ViewPagerAdapter(childFragmentManager)
        sessions?.apply {
            val dateList = this.getDates()
            dayFragments.clear()
            for (date in dateList) {
                val fragment = AgendaSessionsFragment()
                val arguments = Bundle()
                ArgumentsHelper.putLevel(arguments, level)
                arguments.putString("feature_id", featureId)
                // The tab fragment gets the date in ISO form, while the tab title uses the
                // day-month form of the same date.
                arguments.putString("date", NiceDateUtil.formatIsoDate(date))
                arguments.putString("layout", layout)
                fragment.arguments = arguments
                dayFragments.add(fragment)
                val title = NiceDateUtil.toDateMonth(date)
                adapter.addFragment(fragment, title)
            }
            viewPager.adapter = adapter
            tabs.setupWithViewPager(viewPager)
            // For example, six dates give scrollable tabs, and four or fewer give fixed-width
            // tabs.
            if (dateList.size > 4) {
                tabs.tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                tabs.tabMode = TabLayout.MODE_FIXED
            }
            // Only the first tab's fragment is asked to load here.
            if (adapter.count > 0) {
                (adapter.fragments[0] as StarterFragment).loadContent()
            }
        }
    }

    override fun getLayoutResId(): Int
            = R.layout.sessions_agenda

    override fun initViews2() {
        loadSessions()
    }

    override fun onContentShown() {
        sessionsService.fetchRemote(object : LoadCallback<SessionList>() {
            override fun onSuccess(result: SessionList) {
                if (isViewReady()) {
                    try {
                        // A changed result is stored and loadSessions runs again, so the tabs are
                        // rebuilt through loadAsync rather than straight from this result. An
                        // equal result or a view that is not ready leaves the tabs untouched, and
                        // failures are ignored.
                        if (sessions != result) {
                            sessions = result
                            loadSessions()
                        }
                    } catch (ex: IllegalStateException) {
                        io.sentry.Sentry.capture(ex)
                    }
                }
            }

            override fun onFailure(errors: List<String?>?) {

            }
        })
    }

    // A component event triggers the same remote fetch as showing the content.
    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    override fun initData() {
        searchableComponent = SearchController()
        searchableComponent.attach(activity, view, themer, false, null, SessionSearchListener())
        // Each click builds a fresh panel from the current filters, places it in filter_view
        // through the activity's fragment manager, then raises the close button above it.
        filter_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val panelFragment = createFilterFragment()
                filter_view.visibility = View.VISIBLE
                filter_view.bringToFront()
                close_view_pager.visibility = View.VISIBLE
                mask.visibility = View.VISIBLE
                val fragmentManager = activity?.supportFragmentManager
                val transaction = fragmentManager?.beginTransaction()
                if (transaction != null) {
                    transaction.replace(R.id.filter_view, panelFragment)
                    transaction.commit()
                }
                panelFragment.loadContent()
                close_view_pager.bringToFront()
                close_view_pager.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        hideFilterPanel()
                    }
                })
            }
        })
    }


    override fun initViews() {
        // The search bar is shown or removed according to the feature's flags.
        search_component.visibility = if (agendaConfig.isSearchEnabled) View.VISIBLE else View.GONE
    }

    override fun refresh() {
        themer.styleGradientCard(background)

        tabs.setBackgroundColor(themer.titleColor)
        tabs.setSelectedTabIndicatorColor(themer.tabIndicatorColor)
        themer.styleTabLayout(tabs)
        filter_btn.setColorNormal(themer.accentColor)
        // The filter icon is tinted with the theme's secondary colour; onEvent swaps it later
        // using the same tint.
        filter_btn.setIconDrawable(BitmapDrawable(activity?.resources, ImageUtils.getTintedBitmap(activity, R.drawable.floating_filter, themer.secondaryColor)))
        close_view_pager.setImageBitmap(ImageUtils.getTintedBitmap(activity, R.drawable.close_filled, themer.iconColor))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        featureId = args.getString("feature_id")!!
        layout = args.getString("layout")!!
        // The repository, the database lookup and the flags all key on the same feature_id, and
        // layout is later passed unchanged to every day fragment.
        sessionsService = SessionRepository(requireActivity(), featureId, level)
        val db = level.createDatabase(requireActivity())
        val app = db.getPlatoApp()
        val session = app.getFeature(featureId)
        session?.apply {
            agendaConfig = AgendaFeatureFlags(this.getFeatureConfig())
        } ?: activity?.finish()
    }

    override fun onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated, so filter events reach
        // only a fragment that has a view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Suppress("UNUSED", "UNUSED_PARAMETER")
    fun onEvent(filter: AgendaData) {
        filterTracks = filter.tracks
        filterLocations = filter.locations
        if (filter.tracks.isEmpty() && filter.locations.isEmpty()) {
            filter_btn.setIconDrawable(BitmapDrawable(resources, ImageUtils.getTintedBitmap(activity, R.drawable.floating_filter, themer.secondaryColor)))
        } else {
            filter_btn.setIconDrawable(BitmapDrawable(resources, ImageUtils.getTintedBitmap(activity, R.drawable.floating_filter_filled, themer.secondaryColor)))
        }
        hideFilterPanel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onContentReady() {
        super.onContentReady()
        // The filter button appears only when the feature's flags allow filters.
        if (agendaConfig.allowFilters()) {
            filter_btn.visibility = View.VISIBLE
        } else {
            filter_btn.visibility = View.GONE
        }
    }
}
