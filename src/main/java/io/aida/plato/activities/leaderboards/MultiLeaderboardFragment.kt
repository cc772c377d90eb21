/*
 * Hosts a set of LeaderboardFragment tabs in a ViewPager with a TabLayout. onCreate loads the
 * feature's LeaderboardSettings and an optional team passed as JSON. initViews2 calls setupTabs,
 * which chooses which tabs to create from those settings and from fromTeamFilter, and loads the
 * first tab directly. After that, TabSelectedListener loads each tab when it is selected, and
 * onContentShown or refresh reloads whichever page is current.
 */
package io.aida.plato.activities.leaderboards

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.fragments.TabPagerAdapter
import io.aida.plato.models.Reward
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.ViewGroupUtils
import io.aida.plato.util.json.JsonParser

class MultiLeaderboardFragment : StarterFragment() {
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var featureId: String? = null
    private var pagerAdapter: TabPagerAdapter? = null
    private var selectedPosition = 0
    private var tabsConfig: LeaderboardSettings? = null
    /**
     * When true, the Teams tab is left out and the individual tabs appear even if the config
     * filters by teams.
     */
    private var fromTeamFilter = false
    /**
     * Parsed from the "team" argument; its id becomes each child's team_id.
     */
    private var team: Reward? = null

    /**
     * The bundle keys match the ones LeaderboardFragment.onCreate reads. team_id is always put, as
     * "" when there is no team.
     */
    private fun createLeaderboardFragment(
        monthly: Boolean,
        useTeams: Boolean,
        filterByTeams: Boolean
    ): LeaderboardFragment {
        val fragment: LeaderboardFragment = LeaderboardFragment()
        val bundle: Bundle = Bundle()
        ArgumentsHelper.putLevel(bundle, level)
        bundle.putString("feature_id", featureId)
        bundle.putBoolean("monthly", monthly)
        bundle.putBoolean("use_teams", useTeams)
        bundle.putBoolean("filter_by_teams", filterByTeams)
        bundle.putString("team_id", team?.id ?: "")
        fragment.arguments = bundle
        return fragment
    }

    private fun populateTabs() {
        setupTabs(viewPager!!)
    }

    /**
     * If the pager already has an adapter, its fragments, tabs and views are cleared before the
     * new adapter is built.
     */
    private fun setupTabs(viewPager: ViewPager) {
        pagerAdapter = TabPagerAdapter(childFragmentManager)
        if (viewPager.adapter != null) {
            (viewPager.adapter as TabPagerAdapter).clearFragments()
            tabLayout!!.removeAllTabs()
            viewPager.adapter = null
            viewPager.removeAllViews()
        }
        var tabCount: Int = 0
        // Example: useTeams and filterByTeams on, fromTeamFilter false, gives only the Teams tab,
        // so tabCount is 1 and the strip is hidden. With fromTeamFilter true and both rankings
        // enabled, the result is All time plus Monthly.
        if (tabsConfig!!.isUseTeams() && !fromTeamFilter) {
            pagerAdapter!!.addFragment(
                createLeaderboardFragment(
                    false,
                    true,
                    tabsConfig?.isFilterByTeams() ?: false
                ),
                localiser.getString("leaderboard.labels.teams")
            )
            tabCount++
        }
        // Individual rankings are hidden when filtering by teams, unless opened from a team filter
        if (tabsConfig!!.isShowAllTimeRankings() && (fromTeamFilter || !tabsConfig!!.isFilterByTeams())) {
            pagerAdapter!!.addFragment(
                createLeaderboardFragment(
                    false,
                    false,
                    tabsConfig?.isFilterByTeams() ?: false
                ),
                localiser.getString("leaderboard.labels.all_time")
            )
            tabCount++
        }
        if (tabsConfig!!.isShowMonthlyRankings() && (fromTeamFilter || !tabsConfig!!.isFilterByTeams())) {
            pagerAdapter!!.addFragment(
                createLeaderboardFragment(
                    true,
                    false,
                    tabsConfig?.isFilterByTeams() ?: false
                ),
                localiser.getString("leaderboard.labels.monthly")
            )
            tabCount++
        }
        // A single tab needs no strip, so it is shown only for two or more tabs.
        if (tabCount > 1) {
            tabLayout!!.visibility = View.VISIBLE
        } else {
            tabLayout!!.visibility = View.GONE
        }
        viewPager.adapter = pagerAdapter
        tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
        // Called after the adapter is set, so tabs are created from the adapter's page titles.
        tabLayout!!.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                selectedPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        themer.styleTabLayout(tabLayout!!)
        tabLayout!!.addOnTabSelectedListener(TabSelectedListener())
        // The selection listener is added only just above, so the first tab's content is loaded
        // here explicitly.
        if (pagerAdapter!!.getFragments().size > 0) {
            val fragment: StarterFragment = pagerAdapter!!.getFragments().get(0) as StarterFragment
            fragment.loadContent()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.multi_leaderboard
    }

    override fun initViews() {
        themer.styleGradientCard(requireView())
        tabLayout = requireView().findViewById<View>(R.id.tabs) as TabLayout
        viewPager = requireView().findViewById<View>(R.id.pager) as ViewPager
        ViewGroupUtils.configureAppBar(
            requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        )
    }

    override fun initViews2() {
        populateTabs()
        fadeOutProgress()
    }

    /**
     * Reloads only the page currently shown; the other tabs load when they are selected.
     */
    override fun onContentShown() {
        val position: Int = viewPager!!.currentItem
        val viewPagerAdapter: TabPagerAdapter? = viewPager!!.adapter as TabPagerAdapter?
        if (viewPagerAdapter != null && viewPagerAdapter.hasFragments()) {
            viewPagerAdapter.getFragment(position).loadContent()
        }
    }

    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    override fun applyTheme() {
        tabLayout!!.setBackgroundColor(themer.titleColor())
        tabLayout!!.setSelectedTabIndicatorColor(themer.tabIndicatorColor())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `arguments!!` and the `!!` on getFeature throw if the bundle or the feature is missing.
        // A missing from_team_filter reads as false.
        val arguments: Bundle = arguments!!
        featureId = arguments.getString("feature_id")
        fromTeamFilter = arguments.getBoolean("from_team_filter")
        val teamJson: String? = arguments.getString("team")
        if (teamJson != null) {
            val json = JsonParser.parseObject(teamJson)
            team = Reward(json)
        }
        // The tab choices come from the current organisation's configuration for this feature id.
        val organisation = OrganisationRepository(requireActivity(), level).currentOrganisation
        val feature = organisation.getFeature(featureId!!)!!
        tabsConfig = LeaderboardSettings(feature.featureConfig)
    }

    override fun initData() {
    }

    /**
     * Loads a tab's leaderboard when it is selected; setupTabs loads only the first one.
     */
    private inner class TabSelectedListener : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            pagerAdapter?.getFragment(tab.position)?.loadContent()
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }
}
