/*
 * Lists the users of one connect group inside a ConnectsFragment tab. onCreate rebuilds the group
 * from the JSON "group" argument and builds a ConnectUserSearchSource from the feature id, connect
 * id and group id; each of these is dereferenced with !!. initViews binds the views, initViews2
 * loads stored users, and onContentShown fetches remotely for groups that are not search-only,
 * reloading when the result differs.
 */
package io.aida.plato.activities.connects

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flipboard.bottomsheet.BottomSheetLayout
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.AgendaSection
import io.aida.plato.models.Users
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ConnectUserSearchSource
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.json.JsonParser
import io.aida.plato.ui.recycler.RecyclerViews

class GroupUsersFragment : StarterFragment() {

    private var usersList: RecyclerView? = null
    private var loadingView: View? = null
    /**
     * Replaced on every loadUsers result; other classes can read it but only this class can set
     * it.
     */
    var users = Users()
        private set
    private var usersAdapter: UserListAdapter? = null
    private var bottomSheet: BottomSheetLayout? = null
    private var layoutManager: LinearLayoutManager? = null
    private var usersService: ConnectUserSearchSource? = null
    private var connectGroup: AgendaSection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = arguments
        val featureId = extras!!.getString("feature_id")
        val connectId = extras.getString("connect_id")
        val json_object = JsonParser.parseObject(extras.getString("group")!!)
        this.connectGroup = AgendaSection(json_object)
        this.usersService = ConnectUserSearchSource(this.requireActivity(), level, featureId!!, connectId!!, connectGroup!!.id)
        // Created once here and reused by every loadUsers call and by RecyclerViews.update.
        layoutManager = LinearLayoutManager(activity)
    }

    override fun initViews() {
        usersList = requireView().findViewById(R.id.list) as RecyclerView
        bottomSheet = requireView().findViewById(R.id.bottomsheet) as BottomSheetLayout
        loadingView = requireView().findViewById(R.id.loading_container)
        // The loading container is always hidden; progress is ended through fadeOutProgress
        // instead.
        loadingView!!.visibility = View.GONE
        RecyclerViews.init(usersList)
    }

    override fun initViews2() {
        loadUsers()
    }

    override fun initData() {

    }

    /**
     * Search-only groups skip the remote fetch, since their users come only from the search in
     * ConnectsFragment.
     */
    public override fun onContentShown() {
        RecyclerViews.update(usersAdapter, layoutManager)
        if (!connectGroup!!.isSearchOnly) {
            usersService!!.fetchRemote(object : LoadCallback<Users>() {

                override fun onSuccess(data: Users) {
                    if (isViewReady()) {
                        // When the fetched data differs, loadUsers reads from the source again
                        // instead of using data directly.
                        if (users != data) {
                            loadUsers()
                        }
                    }
                }

                override fun onFailure(error: List<String>) {

                }
            })
        }
    }

    override fun refresh() {
        val theme = themer
        theme.applyTo(requireView())
    }

    private fun loadUsers() {
        // Each result replaces users and installs a new wrapped adapter, whether or not success is
        // true.
        usersService!!.loadAsync(object : FragmentCallback<Users>(this) {

            override fun onResult(success: Boolean, data: Users) {
                users = data
                usersAdapter = UserListAdapter(requireActivity(), users, level, null, true)
                usersList!!.layoutManager = layoutManager
                usersList!!.setHasFixedSize(true)
                usersList!!.adapter = wrapAdapter(usersAdapter!!)
                fadeOutProgress()
            }
        })
    }


    protected override fun getLayoutResId(): Int {
        return R.layout.users
    }
}
