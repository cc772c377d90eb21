/*
 * Lists speakers for one feature in a RecyclerView, backed by a SpeakersFeature repository built
 * in onCreate from the "feature_id" argument and level. loadSpeakers reads the list
 * asynchronously; its callback stores the list, builds a fresh layout manager and UserListAdapter,
 * and attaches the adapter wrapped by wrapAdapter. Each time content is shown, visible rows are
 * refreshed and a remote fetch runs, and the list is rebuilt only when the fetched list differs
 * from the stored one. A search bar attached in initData filters the current adapter. Tapping a
 * speaker opens a profile dialog only when AppConfig.eventHomeEnabled is set.
 */
package io.aida.plato.speakers

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.AppConfig
import io.aida.plato.activities.connects.UserListAdapter
import io.aida.plato.attendee.profile.AttendeeProfileDialog
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SpeakersFeature
import io.aida.plato.ui.recycler.RecyclerViews
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.ViewGroupUtils

class SpeakersFragment : StarterFragment()  {


    private lateinit var recyclerView: RecyclerView
    private var connectsAdapter: UserListAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var speakerRepository: SpeakersFeature
    private lateinit var searchController: SearchController

    /**
     * Last list given to the adapter; onContentShown compares fetched results against it with ==
     * to skip needless rebuilds.
     */
    private var speakers = UserList()

    /**
     * Does nothing if the fragment has no activity. The user is passed as its toString form under
     * "user", and user.id serves as the dialog's fragment tag.
     */
    private fun showUserDialog(user: User) {
        activity?.apply {
            supportFragmentManager?.apply {
                val userDialog = AttendeeProfileDialog()
                val bundle = Bundle()
                ArgumentsHelper.putLevel(bundle, level)
                bundle.putString("user", user.toString())
                userDialog.arguments = bundle
                userDialog.loadContent()
                userDialog.show(this, user.id)
            }
        }
    }

    private fun loadSpeakers() {
        speakerRepository.loadAsync(object : FragmentCallback<UserList>(
            this) {
            override fun onResult(success: Boolean, data: UserList) {
                speakers = data
                layoutManager = LinearLayoutManager(activity)
                // A null callback gives the adapter no tap handler, so rows open nothing when the
                // event home is off.
                val connectsCallback: LoadCallback<User>? = if(AppConfig.eventHomeEnabled) {
                    object: LoadCallback<User>() {
                            override fun onFailure(errors: List<String>) {}
                            override fun onSuccess(result: User) {
                            showUserDialog(result)
                        }
                    }
                } else {
                    null
                }
                connectsAdapter = UserListAdapter(
                    requireActivity(),
                    speakers, level, connectsCallback, true
                    )
                val connectsRecyclerView: RecyclerView? = recyclerView
                connectsRecyclerView?.layoutManager = layoutManager
                recyclerView.setHasFixedSize(true)
                // Every successful load replaces both the adapter and the layout manager with new
                // objects; the search listener always reaches the newest adapter through the
                // connectsAdapter field.
                recyclerView.adapter = this@SpeakersFragment.wrapAdapter(connectsAdapter!!)
                fadeOutProgress()
            }
        })
    }

    override fun initViews2() {
        loadSpeakers()
    }


    override fun onContentShown()  {
        // Both values are still null until the first load finishes, and they are passed on as they
        // are.
        RecyclerViews.notifyVisibleItemsChanged(connectsAdapter, layoutManager)
        speakerRepository.fetchRemote(object: LoadCallback<UserList>() {
            override fun onFailure(errors: List<String>) {}
            override fun onSuccess(result: UserList) {
                // Results that arrive after the view is gone are dropped, as are results equal to
                // the stored list.
                if(!isViewReady() || speakers == result) {
                    return
                }
                loadSpeakers()
            }
        })
    }

    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    override fun initData() {

        searchController = SearchController()
        searchController.attach(activity, this.requireView(), themer, false, null, object : SearchListener() {
            override fun onOpened() {}
            // Clearing the search reuses the filter path with an empty query.
            override fun onCleared() {
                onSearch("")
            }

            override fun onSearch(query: String) {
                // Before the first load there is no adapter, so queries typed then are ignored.
                if(connectsAdapter != null) {
                    connectsAdapter!!.filterUsers(query)
                }
            }
        })
    }

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list)
        RecyclerViews.disableChangeAnimations(recyclerView)
        ViewGroupUtils.configureAppBar(requireView().findViewById(R.id.appbarlayout) as ViewGroup)
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val featureId = this.arguments!!.getString("feature_id")
        // Both !! throw if the fragment was created without arguments or without "feature_id".
        speakerRepository = SpeakersFeature(requireActivity(), featureId!!, level)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.speakers
    }
}
