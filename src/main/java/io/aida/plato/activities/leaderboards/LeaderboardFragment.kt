/*
 * Shows one leaderboard in a RecyclerView: either a list of teams or a list of individual users,
 * depending on the "use_teams" argument. onCreate reads the arguments, seeds `teams` from the
 * local database, and creates the team loader only in team mode. initViews binds the list, and
 * initViews2 runs the first loadData. Each later onContentShown fetches remote data and rebuilds
 * the list only when it differs from what is shown. The search query set through initData is kept
 * in `searchQuery` and applied again to every adapter a load creates.
 */
package io.aida.plato.activities.leaderboards

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.models.Reward
import io.aida.plato.models.TeamList
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LeaderboardFeature
import io.aida.plato.repository2.LeaderboardRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.ViewGroupUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.ui.recycler.RecyclerViews

class LeaderboardFragment : StarterFragment() {
    /**
     * Only one of the two adapters is ever built, because useTeams is fixed after onCreate; the
     * other stays null, so the ?. calls in onContentShown and onQuery reach only the live one.
     */
    private var individualAdapter: IndividualLeaderboardAdapter? = null
    private var teamsAdapter: TeamLeaderboardAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var leaderboard: UserList = UserList()
    private var leaderboardLoader: LeaderboardRepository? = null
    /**
     * Assigned in onCreate, before any load, so the comparison in onContentShown never reads it
     * uninitialised.
     */
    private lateinit var teams: TeamList
    /**
     * Non-null only when useTeams is true; every `!!` on it sits inside a useTeams branch.
     */
    private var teamsLoader: LeaderboardFeature? = null
    private var searchView: SearchController? = null
    private var recyclerView: RecyclerView? = null
    private var featureId: String? = null
    private var monthly = false
    private var useTeams = false
    private var filterByTeams = false
    private var teamId: String? = null
    /**
     * An empty string means no filter, and loadData then skips filtering.
     */
    private var searchQuery = ""

    /**
     * Every result builds a new layout manager and adapter and attaches them, replacing the
     * earlier ones instead of updating them in place.
     */
    private fun loadData() {
        if (useTeams) {
            teamsLoader!!.loadAsync(object : FragmentCallback<TeamList>(this) {
                override fun onResult(
                    success: Boolean,
                    data: TeamList
                ) {
                    // The success flag is not checked, so whatever data arrives is shown.
                    teams = data
                    if (filterByTeams) {
                        // Prepend an "overall" row carrying the total points of all teams
                        val json = JsonBuilder()
                        // `teams.total()` is read before the row is inserted at index 0. For
                        // example, if it returns 30, the row "overall 30" appears above the
                        // individual teams.
                        json.putString("name", localiser.getString("leaderboard.labels.overall"))
                        json.putInt("points", teams.total())
                        teams.add(
                            0,
                            Reward(
                                json.build()
                            )
                        )
                    }
                    layoutManager = LinearLayoutManager(activity)
                    teamsAdapter = TeamLeaderboardAdapter(
                        requireActivity(),
                        teams,
                        level,
                        featureId!!,
                        filterByTeams
                    )
                    recyclerView!!.layoutManager = layoutManager
                    recyclerView!!.setHasFixedSize(true)
                    recyclerView!!.adapter = teamsAdapter
                    // A new adapter starts unfiltered, so an active query must be applied again
                    // here.
                    if (searchQuery.isNotEmpty()) teamsAdapter!!.filter(searchQuery)
                    fadeOutProgress()
                }
            })
        } else {
            // The repository is rebuilt on each load. A missing team_id becomes "", and `level`
            // and `monthly` come from this fragment's state.
            leaderboardLoader = LeaderboardRepository(
                    requireActivity(),
                    featureId!!,
                    teamId ?: "",
                    level,
                    monthly
                )
            leaderboardLoader!!.loadAsync(object : FragmentCallback<UserList>(this) {
                override fun onResult(
                    success: Boolean,
                    data: UserList
                ) {
                    leaderboard = data
                    layoutManager = LinearLayoutManager(activity)
                    individualAdapter = IndividualLeaderboardAdapter(
                        requireActivity(),
                        leaderboard,
                        level,
                        featureId!!,
                        monthly
                    )
                    recyclerView!!.layoutManager = layoutManager
                    recyclerView!!.setHasFixedSize(true)
                    recyclerView!!.adapter = individualAdapter
                    if (searchQuery.isNotEmpty()) individualAdapter!!.filter(searchQuery)
                    fadeOutProgress()
                }
            })
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.leaderboard
    }

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list)
        RecyclerViews.disableChangeAnimations(recyclerView)
        ViewGroupUtils.configureAppBar(
            requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        )
    }

    /**
     * Runs after initViews, so recyclerView is already bound when the load callback uses it.
     */
    override fun initViews2() {
        loadData()
    }

    /**
     * Refreshes the visible rows first, then asks for remote data. Failures are ignored, and a
     * reload happens only when isViewReady() is true and the new data is not equal to what is
     * shown.
     */
    override fun onContentShown() {
        individualAdapter?.let { RecyclerViews.notifyVisibleItemsChanged(it, layoutManager) }
        teamsAdapter?.let { RecyclerViews.notifyVisibleItemsChanged(it, layoutManager) }
        // Reload only when the remote data differs from what is shown
        if (useTeams) {
            teamsLoader!!.fetchRemote(object : LoadCallback<TeamList>() {
                override fun onFailure(errors: List<String>) {
                }

                override fun onSuccess(data: TeamList) {
                    if (isViewReady() && teams != data) {
                        loadData()
                    }
                }
            })
        } else {
            // Replaces the repository created by loadData with a fresh one built from the same
            // arguments.
            leaderboardLoader = LeaderboardRepository(
                    requireActivity(),
                    featureId!!,
                    teamId ?: "",
                    level,
                    monthly
                )
            leaderboardLoader!!.fetchRemote(object : LoadCallback<UserList>() {
                override fun onFailure(errors: List<String>) {
                }

                override fun onSuccess(data: UserList) {
                    if (isViewReady() && leaderboard != data) {
                        loadData()
                    }
                }
            })
        }
    }

    /**
     * Any component event triggers the same refresh as becoming visible.
     */
    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    override fun initData() {
        searchView = SearchController()
        searchView!!.attach(
            activity,
            requireView(),
            themer,
            false,
            null,
            object : SearchListener() {
                // Clearing goes through onQuery(""), which resets searchQuery and removes the
                // filter from the current adapter.
                override fun onCleared() {
                    onQuery("")
                }

                override fun onQuery(query: String) {
                    // The query is kept so that it is applied again to adapters created by a load.
                    searchQuery = query
                    individualAdapter?.filter(query)
                    teamsAdapter?.filter(query)
                }

                override fun onDismissed() {
                }
            })
    }

    override fun applyTheme() {
        themer.styleGradientCard(requireView())
    }

    /**
     * `arguments!!` throws if the fragment was created without a bundle. The boolean flags default
     * to false when absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments!!
        featureId = arguments.getString("feature_id")
        monthly = arguments.getBoolean("monthly", false)
        useTeams = arguments.getBoolean("use_teams", false)
        filterByTeams = arguments.getBoolean("filter_by_teams", false)
        teamId = arguments.getString("team_id")
        // Seeds the team list from the local database so `teams` holds a value before the first
        // remote result.
        teams = level.createDatabase(requireActivity()).platoApp.teams
        if (useTeams) {
            teamsLoader = LeaderboardFeature(
                requireActivity(),
                featureId!!,
                level
            )
        }
    }
}
