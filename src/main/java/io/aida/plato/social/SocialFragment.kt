/*
 * Shows a social feed as a ViewPager of SocialFeedFragment pages, each told its feature id and a
 * mode number through its arguments: mode 0 for the pending-approval page added for admins, mode 1
 * for the approved page added for everyone. initViews looks up the views and the current user,
 * initViews2 builds the pages and loads the first one, and initData decides whether tabs are
 * shown. For admins, initData also loads each page as it is selected. onContentShown and
 * refresh(event) reload every page in the current adapter.
 */
package io.aida.plato.social

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.models.User
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ArgumentsHelper

class SocialFragment : StarterFragment()  {

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    /**
     * Read from the "feature_id" argument in onCreate and passed unchanged to every page.
     */
    private var featureId: String? = null

    /**
     * Set in initViews; while it is null every admin check fails, so only the approved page
     * appears and no tabs are shown.
     */
    private var user: User? = null

    private fun initTabs() {
        setupViewPager(viewPager)
        themer.styleTabLayout(tabLayout)
    }

    /**
     * Safe to call again: an existing adapter's fragments, tabs and page views are dropped first,
     * so old pages are not kept beside the new ones.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        if(viewPager.adapter != null) {
            val adapter = viewPager.adapter as ViewPagerAdapter
            adapter.clearFragments()
            tabLayout.removeAllTabs()
            viewPager.removeAllViews()
            viewPager.adapter = null
        }
        val adapter = ViewPagerAdapter(childFragmentManager)
        // The pending-approval tab is only shown to admins
        if (user != null && user!!.isAdmin) {
            val bundle = Bundle()
            val socialFieldFragment = SocialFeedFragment()
            ArgumentsHelper.putLevel(bundle, level)
            bundle.putString("feature_id", featureId)
            bundle.putInt("mode", 0)
            socialFieldFragment.arguments = bundle
            adapter.addFragment(socialFieldFragment, localiser.getString("social.labels.pending_approval"))
        }

        val bundle = Bundle()
        val socialFieldFragment = SocialFeedFragment()
        ArgumentsHelper.putLevel(bundle, level)
        bundle.putString("feature_id", featureId)
        bundle.putInt("mode", 1)
        socialFieldFragment.arguments = bundle
        adapter.addFragment(socialFieldFragment, localiser.getString("social.labels.approved"))

        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)

        // With an admin, index 0 is the pending page; otherwise it is the approved page. Either
        // way the first visible page gets content without waiting for a page change.
        val fragments = adapter.fragments

        if(fragments.size > 0) {
            (fragments[0]).loadContent()
        }
    }

    override fun initViews2() {
        initTabs()
        fadeOutProgress()
    }

    override fun onContentShown() {
        val adapter = viewPager.adapter as ViewPagerAdapter?
        if(adapter != null) {
            for(fragment in adapter.fragments) {
                fragment.loadContent()
            }
        }
    }

    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    override fun initData() {
        // Only admins have more than one page, so only they need the tab strip and the listener
        // that loads a page when it is swiped to.
        if(user != null && user!!.isAdmin) {
            viewPager.visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE


                viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        val adapter = viewPager.adapter as ViewPagerAdapter?
                        if (adapter != null) {
                            val tab = adapter.fragmentAt(position)
                            tab?.loadContent()
                        }
                    }
                })
        } else {
            tabLayout.visibility = View.GONE
        }
    }



    override fun initViews() {
        tabLayout = requireView().findViewById(R.id.tabs) as TabLayout
        viewPager = requireView().findViewById(R.id.pager) as ViewPager
        val user = UserApi(requireActivity(), level).getCurrentUser()
        this.user = user
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
        tabLayout.setBackgroundColor(this.themer.titleColor)
        tabLayout.setSelectedTabIndicatorColor(this.themer.tabIndicatorColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without arguments; a missing key just leaves
        // featureId null.
        featureId = this.arguments!!.getString("feature_id")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.social
    }
}
