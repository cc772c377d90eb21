/*
 * Shows a searchable, paged list of exhibitors for the feature id passed in the fragment
 * arguments. onCreate builds the loader, initViews finds the RecyclerView, and initViews2 loads
 * the list and builds the adapter and paging listener. When the content is shown, or a component
 * event arrives, a remote fetch runs and rebuilds the list if the result differs. Search text
 * filters the current adapter in place.
 */
package io.aida.plato.activities.nunify.exhibitors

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
import io.aida.plato.models.ExhibitorList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ExhibitorFeature
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ViewGroupUtils
import io.aida.plato.ui.recycler.RecyclerViews

class ExhibitorsFragment : StarterFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var loader: ExhibitorFeature
    private var exhibitors: ExhibitorList? = null
    private var adapter: ExhibitorListAdapter? = null
    private var featureId: String? = null
    private lateinit var searchComponent: SearchController
    private var currentPagingListener: GenericPagingListener<*>? = null

    override fun initData() {
        searchComponent = SearchController()
        searchComponent.attach(activity, requireView(), themer, false, null, object : SearchListener() {
            override fun onQueryChanged(text: String) {
                adapter?.setFilter(text)
            }

            override fun onCleared() {
                // Clearing the search is handled as an empty query, so the adapter's filter is
                // reset through the same path.
                onQueryChanged("")
            }

            override fun onOpened() {

            }

        })

    }

    override fun getLayoutResId(): Int =
        R.layout.exhibitors

    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        RecyclerViews.disableChangeAnimations(recyclerView)
        val appBarLayout = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        ViewGroupUtils.adjustAppBar(appBarLayout)
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment needs its arguments; missing arguments, or a missing "feature_id", throw a
        // NullPointerException here or at the loader creation below.
        val args = arguments!!
        featureId = args.getString("feature_id")
        loader = ExhibitorFeature(requireActivity(), level, featureId!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected override fun initViews2() {
        initRecyclerView()
    }

    /**
     * Each call reloads through loadAsync and builds a fresh layout manager, paging listener and
     * adapter, so it can run more than once.
     */
    private fun initRecyclerView() {
        loader.loadAsync(object : FragmentCallback<ExhibitorList>(this) {
            override fun onResult(success: Boolean, result: ExhibitorList) {
                val activity = this@ExhibitorsFragment.activity
                val layoutManager = LinearLayoutManager(activity)
                exhibitors = result
                val pagingListener = GenericPagingListener(loader, this@ExhibitorsFragment.view, layoutManager, false, "", emptyMap())
                adapter = ExhibitorListAdapter(requireActivity(), exhibitors!!, pagingListener, requireView(), level, featureId!!)
                recyclerView.let {
                    it.setLayoutManager(layoutManager)
                    it.setHasFixedSize(true)
                    it.setAdapter(wrapAdapter(adapter!!))
                    // Removes the listener from the previous build before adding the new one.
                    // Without this, every rebuild would stack another scroll listener, and each of
                    // them would trigger paging.
                    currentPagingListener?.let { old -> it.removeOnScrollListener(old) }
                    it.addOnScrollListener(pagingListener)
                    currentPagingListener = pagingListener
                }
                // Hides the progress indicator once a list is attached, whether or not the load
                // succeeded.
                fadeOutProgress()
            }
        })
    }

    override fun onContentShown() {
        loader.fetchRemote(object : LoadCallback<ExhibitorList>() {
            override fun onSuccess(result: ExhibitorList) {
                // The isViewReady check drops results that arrive after the view is gone. The !=
                // comparison uses equals, so an unchanged list does not trigger a rebuild.
                if (isViewReady() && exhibitors != result) {
                    exhibitors = result
                    // The fetched list is stored first, but initRecyclerView then reloads through
                    // loadAsync, and that result replaces exhibitors.
                    initRecyclerView()
                }
            }

            override fun onFailure(result: List<String>) {}
        })
    }

    /**
     * Any component event simply repeats the remote fetch that runs when the content is shown.
     */
    override fun refresh(notification: ComponentEvent?) {
        onContentShown()
    }
}
