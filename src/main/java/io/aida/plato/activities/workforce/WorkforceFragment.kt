/*
 * Shows a tabbed pager of job lists with one tab per job state, built from a job configuration
 * that is loaded asynchronously. onCreate reads the feature id from the arguments and creates the
 * loader, initViews finds the tab strip and pager, and initViews2 starts the load. The load
 * callback stores the configuration and rebuilds the pager with one WorkforceJobsFragment per
 * state. setupPager dereferences pager and tabLayout with !!, so initViews must have run before
 * the result arrives. onContentShown and refresh(evt) then ask the visible tab's fragment to load
 * its content.
 */
package io.aida.plato.activities.workforce

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.models.JobConfig
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.JobsFeature
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.ViewGroupUtils
import io.sentry.Sentry
import org.json.JSONObject

class WorkforceFragment : StarterFragment(){

    private var tabLayout: TabLayout? = null
    private var pager: ViewPager? = null

    private var featureId: String? = null

    private var jobDataLoader: JobsFeature? = null
    private var tabPagerAdapter: ViewPagerAdapter? = null

    /**
     * Starts as a configuration parsed from an empty JSON object, so it is never null, even before
     * the load finishes.
     */
    private var jobConfiguration: JobConfig = JobConfig(JSONObject())

    private fun loadJobConfig(){
        jobDataLoader!!.loadAsync( object: FragmentCallback<JobConfig>(this@WorkforceFragment){
            override fun onResult(hasData: Boolean, data: JobConfig) {
                // An IllegalStateException raised while rebuilding the pager is reported to Sentry
                // instead of crashing. For example, childFragmentManager throws it when the
                // fragment is no longer attached.
                try {
                    jobConfiguration = data
                    setupPager(pager)
                    fadeOutProgress()
                } catch (exc: IllegalStateException){
                    Sentry.capture(exc)
                }
            }
        })
    }

    private fun setupPager(pager: ViewPager?) {
        // A fresh adapter is filled before the old one is torn down. Each state becomes one child
        // fragment, labelled in the tab strip by the state's title.
        tabPagerAdapter = ViewPagerAdapter(childFragmentManager)
        val states = jobConfiguration.jobStates
        for (state in states) {
            val fragment = WorkforceJobsFragment()
            val bundle = Bundle()
            ArgumentsHelper.putLevel(bundle, level)
            bundle.putString("feature_id", featureId)
            // The state travels to the child as its toString() form, alongside the level and
            // feature id.
            bundle.putString("job_state", state.toString())
            fragment.arguments = bundle
            tabPagerAdapter!!.addFragment(fragment, state.title)
        }
        // On a reload the pager already has an adapter. Its fragments, tabs, adapter and page
        // views are all removed so that old pages do not linger beside the new ones.
        if (pager!!.adapter != null) {
            val adapter = pager.adapter as ViewPagerAdapter
            adapter.clearFragments()
            tabLayout!!.removeAllTabs()
            pager.adapter = null
            pager.removeAllViews()
        }

        // One state hides the tab strip and two or more show it. With zero states the visibility
        // is left as it was.
        if(states.size == 1){
            tabLayout!!.visibility = View.GONE
        } else if(states.size > 1){
            tabLayout!!.visibility = View.VISIBLE
        }

        pager.adapter = tabPagerAdapter
        tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
        tabLayout!!.setupWithViewPager(pager)
        themer.styleTabLayout(tabLayout!!)

        // Only the first page is loaded here. Later pages load through onContentShown when they
        // become the current item.
        if (tabPagerAdapter!!.fragmentList().size > 0) {
            (tabPagerAdapter!!.fragmentList().get(0) as StarterFragment).loadContent()
        }

    }

    override fun initViews2() {
        loadJobConfig()
    }

    override fun onContentShown() {
        // Before the configuration arrives the pager has no adapter, so this does nothing.
        val position = pager!!.currentItem
        val pagerAdapter = pager!!.adapter as ViewPagerAdapter?
        if (pagerAdapter != null && pagerAdapter.hasFragments()) {
            val fragment = pagerAdapter.fragmentAt(position)
            fragment.loadContent()
        }
    }

    override fun refresh(evt: ComponentEvent?) {
        onContentShown()
    }

    override fun getLayoutResId(): Int {
        return R.layout.worker_workforce
    }

    override fun initViews() {

        themer.styleGradientCard(requireView())
        tabLayout = requireView().findViewById<View>(R.id.tabs) as TabLayout
        pager = requireView().findViewById<View>(R.id.pager) as ViewPager

        val appbarLayout = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        ViewGroupUtils.configure(appbarLayout)

    }

    /**
     * Recolors the tab strip from the theme. It requires initViews to have set tabLayout.
     */
    override fun refresh() {
        tabLayout!!.setBackgroundColor(themer.titleColor())
        tabLayout!!.setSelectedTabIndicatorColor(themer.tabIndicatorColor())
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments, or if they lack a "feature_id" string.
        val bundle = this.arguments!!;
        this.featureId = bundle.getString("feature_id")
        jobDataLoader = JobsFeature(requireActivity(),featureId!!,level)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
