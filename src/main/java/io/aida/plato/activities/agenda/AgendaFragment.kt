/*
 * Shows the agenda as one tab per session date, each backed by an AgendaDayFragment. onCreate
 * reads the feature id and layout from arguments and builds the repository and feature flags.
 * initViews2 loads sessions through loadAsync and builds the pager. onContentShown fetches remote
 * data and reloads the pager only when it differs from what is held. A floating button opens
 * SessionFilterFragment in an overlay. The chosen filters return as an AgendaFilters event on the
 * EventBus, which is registered in onViewCreated and unregistered in onDestroyView. The event
 * stores the filters, swaps the button icon and closes the overlay.
 */
package io.aida.plato.activities.agenda

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.fragments.TabViewPager
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.components.search.SearchController
import io.aida.plato.ids.ResourceIds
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

class AgendaFragment : StarterFragment() {

    /**
     * Last session list shown; onContentShown compares remote results against it to decide whether
     * to rebuild.
     */
    private var agenda : SessionList? = null
    private val pageFragments = ArrayList<AgendaDayFragment>()
    private lateinit var agendaConfig : AgendaFeatureFlags
    private lateinit var sessionsService : SessionRepository
    private lateinit var searchableComponent : SearchController
    /**
     * Current filter choices, handed back to the filter fragment each time it opens.
     */
    private var filterTracks = LabelList()
    private var filterLocations = NamedLocationList()
    private lateinit var featureId : String
    private lateinit var layout : String

    /// HIDING FLOAT VIEWS
    private fun hideFilterViews() {
        // Hides the overlay container, mask and close button; the filter fragment itself is left
        // in the container until the next replace.
        view!!.findViewById<FrameLayout>(ResourceIds.filter_view).visibility = View.GONE
        view!!.findViewById<View>(ResourceIds.mask).visibility = View.GONE
        view!!.findViewById<CircleImageView>(ResourceIds.close_view_pager).visibility = View.GONE
    }


    /// SETTING UP FILTERS FRAGMENT

    private fun createFilterFragment(): StarterFragment {
        val filterFragment = SessionFilterFragment()
        // The tracks and locations are embedded as their toString() text under the "filter"
        // argument.
        val filters = JsonObjectBuilder()
        filters.add("tracks", filterTracks.toString())
        filters.add("locations", filterLocations.toString())
        val bundle = Bundle()
        ArgumentsHelper.putLevel(bundle, level)
        bundle.putString("feature_id", featureId)
        bundle.putString("filter", filters.build().toString())
        filterFragment.arguments = bundle
        return filterFragment
    }


    //// LOADING SESSIONS

    private fun loadSessions() {
        // FragmentCallback is given this fragment as its owner; onResult stores the data and
        // rebuilds the tabs.
        sessionsService.loadAsync(object: FragmentCallback<SessionList>(this@AgendaFragment) {
            override fun onResult(success : Boolean, data: SessionList) {
                // An IllegalStateException while rebuilding the tabs is reported, and
                // fadeOutProgress still runs in that case.
                try {
                    agenda = data
                    val pager = view!!.findViewById<TabViewPager>(ResourceIds.pager)
                    setupPager(pager)
                    view!!.findViewById<TabLayout>(ResourceIds.tabs).let(themer::styleTabLayout)
                    fadeOutProgress()
                } catch (e: java.lang.IllegalStateException) {
                    io.sentry.Sentry.capture(e)
                    fadeOutProgress()
                }
            }
        })
    }

    /**
     * Rebuilds all tabs from the agenda's dates, tearing down any existing adapter first so
     * repeated loads do not stack duplicate pages.
     */
    private fun setupPager(pager: ViewPager) {
        // If agenda or getDates() is null, the old adapter is still removed but no new one is
        // attached, leaving the pager empty.
        if (pager.adapter != null) {
            val adapter = pager.adapter as ViewPagerAdapter
            adapter.clear()
            view!!.findViewById<TabLayout>(ResourceIds.tabs).removeAllTabs()
            pager.removeAllViews()
            pager.adapter = null
        }
        val adapter = ViewPagerAdapter(childFragmentManager)
        agenda?.getDates()?.let { dates ->
            this.pageFragments.clear()
            for (date in dates) {
                val fragment = AgendaDayFragment()
                val fragmentBundle = Bundle()
                ArgumentsHelper.putLevel(fragmentBundle, this.level)
                fragmentBundle.putString("feature_id", featureId)
                fragmentBundle.putString("date", NiceDateUtil.formatIsoDate(date))
                fragmentBundle.putString("layout", layout)
                fragment.arguments = fragmentBundle
                pageFragments.add(fragment)
                val pageTitle = NiceDateUtil.toDateMonth(date)
                adapter.addFragment(fragment, pageTitle)
            }
            pager.adapter = adapter
            view!!.findViewById<TabLayout>(ResourceIds.tabs).setupWithViewPager(pager)
            // More than four dates scroll; for example, 5 dates give scrollable tabs and 4 give
            // fixed tabs that share the width.
            if (dates.size > 4) {
                view!!.findViewById<TabLayout>(ResourceIds.tabs).tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                view!!.findViewById<TabLayout>(ResourceIds.tabs).tabMode = TabLayout.MODE_FIXED
            }
            // The first page is told to load right away; with an empty date list the adapter has
            // no pages and nothing is loaded.
            if (adapter.count() > 0) {
                (adapter.fragments()[0] as StarterFragment).loadContent()
            }
        }
    }


    /// LOADING CONTENT

    override fun initViews2() {
        loadSessions()
    }

    override fun onContentShown() {
        // A failed fetch is ignored, so whatever was loaded before stays on screen.
        sessionsService.fetchRemote(object: LoadCallback<SessionList>() {
            override fun onSuccess(data: SessionList) {
                if (isViewReady()) {
                    try {
                        // Compared with equals, so identical remote data causes no rebuild; when
                        // it differs, loadSessions reloads through loadAsync and overwrites agenda
                        // with that result.
                        if (agenda != data) {
                            agenda = data
                            loadSessions()
                        }
                    } catch (e: java.lang.IllegalStateException) {
                        io.sentry.Sentry.capture(e)
                    }
                }
            }
            override fun onFailure(messages: MutableList<String>?) { }
        })
    }

    /**
     * A component event simply reruns the remote fetch.
     */
    override fun refresh(event: ComponentEvent?) { onContentShown() }


    /// SETTING UP VIEWS

    override fun initData() {
        // Load Search Component
        searchableComponent = SearchController()
        // Attaches search to this fragment's view; whether it is shown is decided separately in
        // initViews.
        searchableComponent.attach(activity, view, themer , false, null, SearchListener())
        view!!.findViewById<FloatingActionButton>(ResourceIds.filter_btn).setOnClickListener {
            // A new filter fragment is built on each tap, so it always starts from the current
            // filterTracks and filterLocations.
            val filterFragment = createFilterFragment()
            view!!.findViewById<FrameLayout>(ResourceIds.filter_view).visibility = View.VISIBLE
            // Brought to front so the overlay sits above the pager and tabs; the close button is
            // raised afterwards so it stays above the overlay.
            view!!.findViewById<FrameLayout>(ResourceIds.filter_view).bringToFront()
            view!!.findViewById<CircleImageView>(ResourceIds.close_view_pager).visibility = View.VISIBLE
            view!!.findViewById<View>(ResourceIds.mask).visibility = View.VISIBLE
            // Uses the activity's fragment manager, not childFragmentManager; commit runs later,
            // while loadContent is called right away.
            val transaction = activity?.supportFragmentManager?.beginTransaction()
            transaction?.replace(R.id.filter_view, filterFragment)
            transaction?.commit()
            filterFragment.loadContent()
            view!!.findViewById<CircleImageView>(ResourceIds.close_view_pager).bringToFront()
            view!!.findViewById<CircleImageView>(ResourceIds.close_view_pager).setOnClickListener {
                hideFilterViews()
            }
        }
    }

    override fun initViews() {
        // agendaConfig is set only in onCreate and only when the feature exists.
        view!!.findViewById<View>(ResourceIds.search_component).visibility = if (agendaConfig.isSearchEnabled()) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here pairs with unregister in onDestroyView, so onEvent only arrives while
        // a view exists for its view!! calls.
        de.greenrobot.event.EventBus.getDefault().register(this)
    }

    override fun onContentReady() {
        super.onContentReady()
        if (agendaConfig.allowFilters())
            view!!.findViewById<FloatingActionButton>(ResourceIds.filter_btn).visibility = View.VISIBLE
        else
            view!!.findViewById<FloatingActionButton>(ResourceIds.filter_btn).visibility = View.GONE
    }

    override fun applyTheme() {
        // Colours come from themer; the filter icon and the close button are tinted bitmaps
        // rebuilt from drawables.
        themer.styleGradientCard(view!!.findViewById<RelativeLayout>(ResourceIds.background))
        view!!.findViewById<TabLayout>(ResourceIds.tabs).setBackgroundColor(themer.titleColor())
        view!!.findViewById<TabLayout>(ResourceIds.tabs).setSelectedTabIndicatorColor(themer.tabIndicatorColor())
        view!!.findViewById<TabLayout>(ResourceIds.tabs).let(themer::styleTabLayout)
        view!!.findViewById<FloatingActionButton>(ResourceIds.filter_btn).colorNormal = themer.accentColor()
        view!!.findViewById<FloatingActionButton>(ResourceIds.filter_btn).let {
            fab -> fab.setIconDrawable(BitmapDrawable(activity?.resources, ImageUtils.tintedBitmap(activity, R.drawable.floating_filter, themer.secondaryColor())))
        }
        view!!.findViewById<CircleImageView>(ResourceIds.close_view_pager).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.close_filled, themer.iconColor()))
    }

    override fun getLayoutResId(): Int {
        return R.layout.sessions_agenda
    }


    //// EVENTBUS FOR FILTER ACTIONS

    fun onEvent(event: AgendaFilters) {
        filterTracks = event.tracks
        filterLocations = event.locations
        // Both lists empty gives the outline filter icon; any selected track or location gives the
        // filled icon, marking that a filter is active.
        if (event.tracks.isEmpty() && event.locations.isEmpty()) {
            view!!.findViewById<FloatingActionButton>(ResourceIds.filter_btn).setIconDrawable(BitmapDrawable(resources, ImageUtils.tintedBitmap(activity, R.drawable.floating_filter, themer.secondaryColor())))
        } else {
            view!!.findViewById<FloatingActionButton>(ResourceIds.filter_btn).setIconDrawable(BitmapDrawable(resources, ImageUtils.tintedBitmap(activity, R.drawable.floating_filter_filled, themer.secondaryColor())))
        }
        hideFilterViews()
    }


    //// DESTROYING VIEWS

    override fun onDestroyView() {
        // Unregistered before super so no event arrives once the view is being destroyed.
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


    //// LIFE CYCLE METHODS AND ATTRIBUTES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // Both feature_id and layout arguments are required; a missing one throws here through !!.
        featureId = args.getString("feature_id")!!
        layout = args.getString("layout")!!
        sessionsService = SessionRepository(requireActivity(), featureId, level)
        val db = level.createDatabase(requireActivity())
        val app = db.app
        val feature = app.getFeature(featureId)
        // When the feature is not found, the activity is finished and agendaConfig is never
        // assigned.
        if(feature != null){
            val config = feature.featureConfig
            agendaConfig = AgendaFeatureFlags(config)

        }else{
            activity?.finish()
        }
    }
}
