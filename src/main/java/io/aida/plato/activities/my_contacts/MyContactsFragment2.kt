/*
 * Shows a contacts screen whose pager holds four MyContactsFragment tabs (all, hot, warm, cold),
 * plus floating buttons that open a contact scanner or export leads. onCreate reads "feature_id"
 * from the arguments and builds the exporter and the feature config, so it must run before the
 * other hooks that read those lateinit fields. setupViews builds the pager and eagerly loads only
 * the first tab. onContentShown and refresh(event) later reload whichever page is current.
 * refresh() applies theme colours, tinted icons and translated labels to the tabs and buttons.
 */
package io.aida.plato.activities.my_contacts

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.aida.plato.activities.connects.UserListAdapter
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.components.fragments.TabViewPager
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.models.UserList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ContactsFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.Action
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.ViewGroupUtils
import io.aida.plato.ui.recycler.RecyclerViews

class MyContactsFragment2: StarterFragment() {

    /**
     * Updated by the page change listener in setupViewPager; onContentShown reads
     * viewPager.currentItem itself and does not use this field.
     */
    private var selectedTab = 0
    /**
     * Set in onCreate from the "feature_id" argument and forwarded to every tab fragment and to
     * the scan activity intent.
     */
    private lateinit var featureId: String
    private lateinit var pagerAdapter: ViewPagerAdapter
    /**
     * Built in onCreate from the organisation feature's config; onContentReady uses it to decide
     * whether the export button is shown.
     */
    private lateinit var contactsInfo: ContactsFeatureConfig
    /**
     * Created in onCreate with the feature id and level; the export button's handler calls
     * exportLeads on it.
     */
    private lateinit var exporter: ContactsFeature

    // Looks up a view inside the fragment's inflated layout.
    private fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    /**
     * The tab index doubles as the "tag" argument, so the child fragment built for index 2 (the
     * "warm" title) receives tag 2 along with the level and feature id.
     */
    private fun createTabFragment(tag: Int): MyContactsFragment {
        val fragment = MyContactsFragment()
        val bundle = Bundle()
        ArgumentsHelper.putLevel(bundle, level)
        bundle.putString("feature_id", featureId)
        bundle.putInt("tag", tag)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Builds the tabbed pager first, then gives the list an empty UserList wrapped in a slide-in
     * animation adapter, and finally fades out the progress indicator; initData hides this list
     * with GONE.
     */
    private fun setupViews(){
        val pager = findViewById<TabViewPager>(R.id.pager)
        setupViewPager(pager)

        val lm = LinearLayoutManager(activity)
        val activity = requireActivity()
        val contacts = UserList()
        val mAdapter = UserListAdapter(activity, contacts, level, null,true)
        val mList = findViewById<RecyclerView>(R.id.list)
        mList.layoutManager = lm

        findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
        val mWrappedAdapter = jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(mAdapter)
        findViewById<RecyclerView>(R.id.list).adapter = mWrappedAdapter

        fadeOutProgress()
    }

    /**
     * Fills a fresh adapter with the tab fragments, then replaces any adapter already on the pager
     * before attaching it, so a repeated call does not leave earlier tabs or child views behind.
     */
    private fun setupViewPager(viewPager: ViewPager){
        pagerAdapter = ViewPagerAdapter(childFragmentManager)

        // The inclusive range 0..3 gives four tabs, and each index picks its title: 0 all, 1 hot,
        // 2 warm, 3 cold.
        for (i in 0..3) {
            var title = ""
            if ( i == 0) title = localizer.translate("my_contacts.labels.all")
            if ( i == 1) title = localizer.translate("my_contacts.labels.hot")
            if ( i == 2) title = localizer.translate("my_contacts.labels.warm")
            if ( i == 3) title = localizer.translate("my_contacts.labels.cold")
            pagerAdapter.addFragment(createTabFragment(i), title)
        }

        //reset pagerAdapter behavior
        if (viewPager.adapter != null){
            // Clears the previous adapter and removes its tabs and views before the new adapter is
            // attached below.
            val pagerAdapter1 = viewPager.adapter as ViewPagerAdapter
            pagerAdapter1.clear()
            findViewById<TabLayout>(R.id.tabs).removeAllTabs()
            viewPager.adapter = null
            viewPager.removeAllViews()
        }
        viewPager.adapter = pagerAdapter

        // Set up the ViewPager with the sections adapter.
        findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
        // Called after the adapter is set, because the TabLayout builds its tabs from the pager
        // adapter's page titles.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)

        // Only onPageSelected does any work; it stores the new position in selectedTab.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                selectedTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        themer.styleTabLayout(findViewById(R.id.tabs))

        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(TabSelectedListener())
        // Loads content for the first tab straight away; any other tab is loaded through
        // onContentShown, which picks the pager's current item.
        if (pagerAdapter.fragments.size > 0) {
            (pagerAdapter.fragments[0] as StarterFragment).loadContent()
        }
    }

    override fun initViews2() {
        setupViews()
    }

    /**
     * Reloads only the page that is visible now, and does nothing when the pager has no adapter or
     * the adapter reports it is not ready.
     */
    override fun onContentShown() {
        val viewPager = findViewById<TabViewPager>(R.id.pager)
        val selectedTab = viewPager.currentItem
        val pagerAdapter = viewPager.adapter as ViewPagerAdapter?
        if (pagerAdapter != null && pagerAdapter.isReady()) {
            (pagerAdapter.getItem(selectedTab) as StarterFragment).loadContent()
        }
    }

    /**
     * Handles a component event the same way as showing the content again: the current tab
     * reloads.
     */
    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    /**
     * Both floating buttons run their work inside an Action passed to LoginGuard.requireLogin,
     * together with the fragment's activity and level.
     */
    override fun initData() {
        findViewById<RecyclerView>(R.id.list).visibility = View.GONE

        findViewById<FloatingActionButton>(R.id.scan_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LoginGuard.requireLogin(activity, level, object : Action{
                    override fun execute() {
                        // Collapses the floating menu before opening the scanner.
                        findViewById<FloatingActionsMenu>(R.id.menu).collapse()
                        // The scan screen receives the level, flags that hide its toolbar and
                        // status bar, and the feature id, all added through IntentBuilder onto the
                        // intent that is then started.
                        val intent = Intent(activity, ScanContactModalActivity::class.java)
                        val builder = IntentBuilder(intent)
                        builder.withLevel(level)
                        builder.putBoolean("hide_toolbar", true)
                        builder.putBoolean("hide_status_bar", true)
                        builder.putString("feature_id", featureId)
                        builder.build()
                        requireActivity().startActivity(intent)
                    }
                })
            }
        })


        findViewById<FloatingActionButton>(R.id.export_leads).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                LoginGuard.requireLogin(activity, level, object : Action {
                    override fun execute() {
                        // The result arrives through a callback, so both branches first check
                        // isViewReady; findViewById goes through requireView, which throws once
                        // the fragment has no view.
                        exporter.exportLeads(object : LoadCallback<Boolean>() {
                            override fun onSuccess(b: Boolean?) {
                                onExportSuccess(b!!)
                            }

                            override fun onFailure(errors: List<String?>?) {
                                if (!isViewReady()) return
                                findViewById<FloatingActionsMenu>(R.id.menu).collapse()
                                ToastUtils.showInfoToast(activity, localizer.translate("my_contacts.message.export_error"))
                            }

                            fun onExportSuccess(b: Boolean) {
                                if (!isViewReady()) return
                                findViewById<FloatingActionsMenu>(R.id.menu).collapse()
                                ToastUtils.showErrorToast(activity, localizer.translate("my_contacts.message.export_success"))
                            }
                        })
                    }
                })
            }
        })
    }

    /**
     * Turns off change animations on the list and disables clipping on the app bar's view group.
     */
    override fun initViews() {
        RecyclerViews.disableChangeAnimations(findViewById<RecyclerView>(R.id.list))
        val appbarLayout = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        ViewGroupUtils.disableClipping(appbarLayout)
    }

    /**
     * Applies theme colours to the card, tabs, menu and both buttons; each icon is tinted with the
     * secondary colour and wrapped in a BitmapDrawable before it is set.
     */
    override fun refresh() {
        themer.styleGradientCard(requireView())

        findViewById<TabLayout>(R.id.tabs).setBackgroundColor(themer.titleColor())
        findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(themer.tabIndicatorColor())
        findViewById<FloatingActionsMenu>(R.id.menu).setmAddButtonColorNormal(themer.accentColor())
        findViewById<FloatingActionsMenu>(R.id.menu).setmAddButtonPlusColor(themer.secondaryColor())

        findViewById<FloatingActionButton>(R.id.scan_btn).setColorNormal(themer.accentColor())
        findViewById<FloatingActionButton>(R.id.scan_btn).setColorPressed(themer.accentColor())
        findViewById<FloatingActionButton>(R.id.scan_btn).setIconDrawable(BitmapDrawable(requireActivity().resources, ImageUtils.tintDrawable(requireActivity(), R.drawable.qr_selected, themer.secondaryColor())))
        findViewById<FloatingActionButton>(R.id.scan_btn).title = localizer.translate("my_contacts.labels.scan")

        findViewById<FloatingActionButton>(R.id.export_leads).setColorNormal(themer.accentColor())
        findViewById<FloatingActionButton>(R.id.export_leads).setColorPressed(themer.accentColor())
        findViewById<FloatingActionButton>(R.id.export_leads).setIconDrawable(BitmapDrawable(requireActivity().resources, ImageUtils.tintDrawable(requireActivity(), R.drawable.download, themer.secondaryColor())))
        findViewById<FloatingActionButton>(R.id.export_leads).title = localizer.translate("my_contacts.labels.export")
    }

    /**
     * Throws if the fragment has no arguments or no "feature_id". If the organisation has no
     * feature with that id, ContactsFeatureConfig is built from a null config.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        featureId = args.getString("feature_id")!!
        exporter = ContactsFeature(requireActivity(), featureId, level)
        val repository = OrganisationRepository(requireActivity(), level)
        val organisation = repository.currentOrganisation
        val feature = organisation.getFeature(featureId)

        contactsInfo = ContactsFeatureConfig(feature?.featureConfig)
    }

    /**
     * Shows the export button only when the feature config enables export, and otherwise removes
     * it from the layout with GONE.
     */
    override fun onContentReady() {
        super.onContentReady()
        if (contactsInfo.isExportEnabled()) {
            findViewById<FloatingActionButton>(R.id.export_leads).visibility = View.VISIBLE
        } else {
            findViewById<FloatingActionButton>(R.id.export_leads).visibility = View.GONE
        }
    }

    /**
     * Inflated layout; it provides the pager, tabs, list, app bar and floating menu looked up by
     * id in this fragment.
     */
    override fun getLayoutResId(): Int {
        return R.layout.my_contacts_tabs
    }

    // Listener attached to the tabs; it keeps no state of the fragment.
    private class TabSelectedListener : TabLayout.OnTabSelectedListener {

        /**
         * Tab events do nothing here; the selected page is tracked by the pager's page change
         * listener instead.
         */
        override fun onTabSelected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }
}
