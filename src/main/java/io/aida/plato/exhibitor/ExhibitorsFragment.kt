/*
 * Shows the exhibitors of one feature as a scrolling list that can be searched and loaded page by
 * page. onCreate builds the ExhibitorFeature from the "feature_id" argument, so it must run before
 * any load. initViews2 starts loadExhibitors, and each result rebuilds the adapter and paging
 * listener and attaches them to the list. onContentShown and refresh fetch the remote list and
 * reload only when it differs from the one shown. The search query lives in currentQuery, so every
 * rebuild applies it again.
 */
package io.aida.plato.exhibitor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.ExhibitorList
import io.aida.plato.repository2.ExhibitorFeature
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.ui.recycler.RecyclerViews
import io.aida.plato.util.ViewGroupUtils
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R

class ExhibitorsFragment : StarterFragment() {

    private var adapter: ExhibitorsAdapter? = null
    private var searchController: SearchController? = null
    private var pagingScrollListener: GenericPagingListener<*>? = null
    /**
     * Empty means no filter; it survives adapter rebuilds because each new adapter is filtered
     * with it.
     */
    private var currentQuery: String = ""
    /**
     * The list currently shown; remote fetches are compared against it to skip needless reloads.
     */
    private var exhibitors: ExhibitorList = ExhibitorList()
    private lateinit var exhibitorsService: ExhibitorFeature
    /**
     * Both lateinit fields are set in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var featureId: String


    override fun getLayoutResId(): Int {
        return R.layout.exhibitors
    }

    private fun loadExhibitors() {
        // Every result builds a new layout manager, paging listener and adapter rather than
        // updating the old ones.
        exhibitorsService.loadAsync(object : FragmentCallback<ExhibitorList>(this) {
            override fun onResult(success: Boolean, data: ExhibitorList) {

                val layoutManager = LinearLayoutManager(activity)
                exhibitors = data

                val pagingListener = GenericPagingListener(exhibitorsService, view, layoutManager, false, "", mapOf())

                adapter = ExhibitorsAdapter(requireActivity(), exhibitors, pagingListener, requireView(), level, featureId)
                // Reapplies the stored query, so a rebuild after a remote fetch keeps the list
                // filtered as the user left it.
                if (currentQuery.isNotEmpty()) {
                    adapter?.setFilter(currentQuery)
                }
                requireView().findViewById<RecyclerView>(ResourceIds.list).layoutManager = layoutManager
                requireView().findViewById<RecyclerView>(ResourceIds.list).setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(ResourceIds.list).adapter = wrapAdapter(adapter!!)

                // Detaches the previous paging listener first; otherwise every reload would add
                // another one to the same RecyclerView and each scroll would fire all of them.
                pagingScrollListener?.let { requireView().findViewById<RecyclerView>(ResourceIds.list).removeOnScrollListener(it) }
                requireView().findViewById<RecyclerView>(ResourceIds.list).addOnScrollListener(pagingListener)
                pagingScrollListener = pagingListener

                // The progress indicator is hidden only after the new adapter and listener are
                // attached.
                fadeOutProgress()
            }
        })
    }

    override fun initViews2() {
        loadExhibitors()
    }


    override fun onContentShown() {
        exhibitorsService.fetchRemote(object : LoadCallback<ExhibitorList>() {
            override fun onSuccess(data: ExhibitorList) {
                // Reloads only when the view exists and the fetched list differs, by
                // ExhibitorList equality, so identical data never rebuilds the adapter.
                if (isViewReady() && exhibitors != data) {
                    exhibitors = data
                    loadExhibitors()
                }
            }

            // A failed fetch leaves the shown list as it is.
            override fun onFailure(errors: List<String?>) {}
        })
    }

    override fun refresh(event: ComponentEvent?) {
        // Any refresh event is handled the same way, by a remote fetch, so the event itself is not
        // read.
        onContentShown()
    }

    override fun initData() {
        searchController = SearchController()
        searchController?.setup(activity, requireView(), themer, false, null, object : SearchListener() {
            override fun onSearchCleared() {
                // Clearing the search goes through the same path as typing an empty query, which
                // resets currentQuery and the filter together.
                onQueryChanged("")
            }

            override fun onSearchOpened() {}
            override fun onQueryChanged(query: String) {
                // Before the first load the adapter is null; the query is kept and applied on load.
                currentQuery = query
                adapter?.setFilter(query)
            }
        })

    }

    override fun initViews() {
        RecyclerViews.disableChangeAnimations(requireView().findViewById(ResourceIds.list))

        ViewGroupUtils.disableClipChildren(requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }

    public override fun applyTheme() {
        themer.styleGradientCard(requireView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both non-null assertions throw if the fragment has no arguments or no "feature_id"
        // string.
        featureId = arguments!!.getString("feature_id")!!
        exhibitorsService = ExhibitorFeature(requireActivity(), level, featureId)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

}
