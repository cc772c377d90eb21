/*
 * Shows one connect record's groups as tabs in a ViewPager, with one GroupUsersFragment per group
 * that has a valid group id, and swaps to a flat searchable list while search is open.
 * loadConnects reads the stored UserIdentityList, rebuilds the tabs and a fresh list, and hides
 * the progress view. onContentShown loads the current page and then fetches remotely, reloading
 * only when the remote result differs. selectedIndex is set by the page listener and reset to 0 on
 * each rebuild, and it indexes the same filtered group list in onQuery and refreshUsers.
 */
package io.aida.plato.activities.connects

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.models.AgendaSection
import io.aida.plato.models.UserIdentityList
import io.aida.plato.models.UserIdentity
import io.aida.plato.models.Users
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ConnectSource
import io.aida.plato.repository2.ConnectUserSearchSource
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils
import kotlinx.android.synthetic.main.users_connect.*
import java.util.Collections

class ConnectsFragment : StarterFragment()  {

    /**
     * Read from the "feature_id" argument; onCreate and both search paths dereference it with !!,
     * so a missing argument throws.
     */
    private var featureId: String? = null
    private var pagerAdapter: ViewPagerAdapter? = null
    /**
     * Assigned only in refreshUsers, so onQuery changes nothing until search has been opened at
     * least once.
     */
    private var usersAdapter: UserListAdapter? = null
    /**
     * Page position in the pager, valid as an index into groups filtered by
     * StringUtils.isValid(group.id), because configureTabs adds pages with that same filter and in
     * the same order.
     */
    private var selectedIndex: Int = 0
    private lateinit var searchableComponent: SearchController
    private lateinit var connectsService: ConnectSource
    /**
     * Starts empty and is replaced by each loadConnects result and by a differing fetchRemote
     * result.
     */
    private var connects: UserIdentityList = UserIdentityList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        featureId = args?.getString("feature_id")
        // Needs featureId, so the argument must be read first.
        connectsService = ConnectSource(requireActivity(), featureId!!, level)
        searchableComponent = SearchController()
    }

    override fun initViews() {
    }

    override fun initViews2() {
        loadConnects()
    }

    override fun initData() {
        // The list stays hidden until onSearchOpen shows it in place of the pager.
        list.visibility = View.GONE
        searchableComponent.setup(activity, view, themer, false, null, object : SearchListener() {
            override fun onQuery(query: String) {
                val connect = connects.onlyPost
                if (connect != null && connect.connectGroups.size > 0) {
                    // Uses the same filter as configureTabs so that selectedIndex points at the
                    // group on the visible tab; an index past the end makes getOrNull return null
                    // and the query is ignored.
                    val groups = connect.connectGroups.filter { StringUtils.isValid(it.group.id) }
                    val connectGroup = groups.getOrNull(selectedIndex) ?: return
                    if (usersAdapter != null) {
                        // Search-only groups clear the list on every query and hit the server only
                        // for more than two characters, so "ab" leaves an empty list while "abc"
                        // starts a ConnectUserSearchSource search whose result replaces the list.
                        if (connectGroup.isSearchOnly) {
                            usersAdapter?.setUsers(Users())
                            if (query.length > 2) {
                                val usersService = ConnectUserSearchSource(requireActivity(),
                                        level, featureId!!, connect.identity,  connectGroup.id)
                                usersService.search(query, object : LoadCallback<Users>() {
                                    override fun onSuccess(users: Users) {
                                        usersAdapter?.setUsers(users)
                                    }

                                    override fun onFailure(error: List<String>) {

                                    }
                                })
                            }
                        } else {
                            // Other groups filter the users that refreshUsers loaded from the
                            // repository.
                            usersAdapter?.filterUsers(query)
                        }
                    }
                }
            }

            override fun onSearchOpen() {
                pager.visibility = View.GONE
                list.visibility = View.VISIBLE
                // Rebuilds the list from the repository for the currently selected group each time
                // search opens.
                refreshUsers()
            }

            override fun onSearchClosed() {
                pager.visibility = View.VISIBLE
                list.visibility = View.GONE
                // An empty query clears a search-only list or resets the filter of a regular
                // group.
                onQuery("")
            }
        })


        invite_user.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dialogFragment = InviteUserFragment()
                val args = Bundle()
                ArgumentsHelper.putLevel(args, level)
                dialogFragment.arguments = args
                dialogFragment.show(childFragmentManager, "Invite User")
            }

        })
    }

    /**
     * The current page's fragment loads its content before the remote fetch. On a differing result
     * the data is stored, but loadConnects then reads from the source again rather than using that
     * data directly.
     */
    public override fun onContentShown() {
        val index = pager.currentItem
        // The adapter is null until configureTabs has attached one, and hasFragments guards
        // getFragmentAt on an empty adapter.
        val adapter = pager.adapter as ViewPagerAdapter?
        if (adapter != null) {
            if (adapter.hasFragments()) {
                val fragment = adapter.getFragmentAt(index)
                fragment.loadContent()

            }
        }
        connectsService.fetchRemote(object : LoadCallback<UserIdentityList>() {
            override fun onSuccess(data: UserIdentityList) {
                // The fetch can complete after the view is gone, so the UI is rebuilt only while
                // the view is ready.
                if (isViewReady()) {
                    if (connects != data) {
                        connects = data
                        loadConnects()
                    }
                }
            }

            override fun onFailure(error: List<String>) {

            }
        })
    }

    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    /**
     * Applies theme colours to the tab strip and the invite button, tinting the plus icon with
     * buttonIconColor; the button is hidden on every refresh.
     */
    public override fun refresh() {
        val theme = themer

        theme.applyTo(requireView())
        tabs.setBackgroundColor(theme.primaryColor)
        tabs.setSelectedTabIndicatorColor(theme.accentColor)
        invite_user.colorNormal = theme.buttonColor
        invite_user.setIconDrawable(BitmapDrawable(activity?.resources,
                ImageUtils.getTintedBitmap(activity, R.drawable.plus_black, theme.buttonIconColor)))
        invite_user.visibility = View.GONE

    }

    private fun loadConnects() {
        connectsService.loadAsync(object : FragmentCallback<UserIdentityList>(this) {
            // Runs on every result, whether or not success is true. Tabs are rebuilt first, then
            // the list gets a new empty adapter wrapped in a slide-in animation adapter.
            override fun onResult(success: Boolean, data: UserIdentityList) {
                try {
                    connects = data
                    this@ConnectsFragment.configureTabs(this@ConnectsFragment.pager)
                    val layoutManager = LinearLayoutManager(activity)
                    // A local adapter that shadows the field, so the field keeps its previous
                    // value.
                    val usersAdapter = UserListAdapter(this@ConnectsFragment.requireActivity(), Users(), this@ConnectsFragment.level, null, true)
                    this@ConnectsFragment.list.layoutManager = layoutManager
                    this@ConnectsFragment.list.setHasFixedSize(true)
                    val wrapperAdapter = jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(usersAdapter)
                    this@ConnectsFragment.list.adapter = wrapperAdapter
                    this@ConnectsFragment.fadeOutProgress()
                } catch (e: IllegalStateException) {
                    io.sentry.Sentry.capture(e)
                }
            }
        })
    }

    /**
     * Does nothing before configureTabs has created pagerAdapter. Repository users for the
     * selected group are loaded and sorted in the background, and the list is replaced on
     * completion only if the view is still ready.
     */
    private fun refreshUsers() {
        if (pagerAdapter != null) {
            val task = com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<Users>()
            task.doInBackground(object : com.arasthel.asyncjob.AsyncJob.AsyncAction<Users> {

                public override fun doAsync(): Users {
                    val users = Users()
                    val connect = connects.onlyPost

                    if (connect != null) {
                        val groups = connect.connectGroups.filter { StringUtils.isValid(it.group.id) }
                        // A selectedIndex beyond the valid groups yields an empty, sorted list.
                        if (groups.size > selectedIndex) {
                            val connectGroup = groups[selectedIndex]


                            val usersService = ConnectUserSearchSource(requireActivity(),
                                    level, featureId!!, connect.identity,  connectGroup.id)
                            users.addNewUsers(usersService.getFromRepository())
                        }
                    }
                    // NameComparator compares only the upper-cased first letter, and
                    // Collections.sort is stable, so input bob, Alice, amy sorts to Alice, amy,
                    // bob, with same-letter names kept in repository order.
                    Collections.sort(users, NameComparator)
                    return users
                }

            })
            task.doWhenFinished(object : com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Users> {
                public override fun onResult(result: Users?) {
                    if (isViewReady()) {
                        val layoutManager = LinearLayoutManager(activity)
                        // This is the only place the usersAdapter field is assigned, which makes
                        // it the target for onQuery filtering.
                        usersAdapter = UserListAdapter(requireActivity(), result as Users, level, null, true)
                        list.layoutManager = layoutManager
                        list.setHasFixedSize(true)
                        list.adapter = wrapAdapter(usersAdapter!!)
                    }
                }
            })
            task.create().start()
        }
    }

    private fun configureTabs(pager: ViewPager) {
        // A new adapter is built on every call, with one page per group whose group id is valid,
        // titled with group.title.
        pagerAdapter = ViewPagerAdapter(childFragmentManager)
        val connect = connects.onlyPost

        if (connect != null) {
            for (group in connect.connectGroups) {
                if (StringUtils.isValid(group.group.id)) {
                    pagerAdapter?.addFragment(this.createGroupFragment(connect, group), group.title)
                }
            }

            // The previous adapter's fragments and tabs are cleared before the new adapter is
            // attached, so pages from an earlier load do not stay in the child fragment manager.
            if (pager.adapter != null) {
                (pager.adapter as ViewPagerAdapter).clearFragments()
                tabs.removeAllTabs()
                pager.adapter = null
                pager.removeAllViews()
            }

            // Counts all groups, including ones skipped above. Two groups with one invalid id show
            // the strip with a single tab, and zero groups leave visibility unchanged.
            if (connect.connectGroups.size == 1) {
                tabs.visibility = View.GONE
            } else if (connect.connectGroups.size > 1) {
                tabs.visibility = View.VISIBLE
            }

            pager.adapter = pagerAdapter
            tabs.tabMode = TabLayout.MODE_SCROLLABLE
            // Listeners are cleared before setupWithViewPager and the two additions below, so
            // repeated rebuilds do not stack duplicate listeners.
            pager.clearOnPageChangeListeners()
            tabs.clearOnTabSelectedListeners()
            tabs.setupWithViewPager(pager)
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    selectedIndex = position
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
            val theme = themer
            theme.styleTabLayout(tabs)
            tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {}

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Switching tabs resets the search so a query does not carry over to another
                    // group.
                    searchableComponent.reset()
                }

            })
            // Matches the first page, which is loaded explicitly below.
            selectedIndex = 0
            val adapter = pagerAdapter
            if (adapter != null && adapter.fragments.size > 0) {
                val fragment = adapter.fragments[0] as StarterFragment
                fragment.loadContent()
            }
        }

    }

    private fun createGroupFragment(user: UserIdentity, connectGroup: AgendaSection): GroupUsersFragment {
        val fragment = GroupUsersFragment()
        val args = Bundle()
        ArgumentsHelper.putLevel(args, level)
        args.putString("feature_id", featureId)
        args.putString("connect_id", user.identity)
        // GroupUsersFragment parses this string with JsonParser, so AgendaSection.toString must
        // produce a JSON object.
        args.putString("group", connectGroup.toString())
        fragment.arguments = args
        return fragment
    }


    protected override fun getLayoutResId(): Int {
        return R.layout.users_connect
    }
}
