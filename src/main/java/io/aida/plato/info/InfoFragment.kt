/*
 * Shows a venue's details screen: a cover image, icons for phone, email, map and website, an
 * optional live countdown to a venue date, and a tab strip with one content fragment per venue
 * info tab. Data comes from an InfoSource built in onCreate. fetchInfo loads it asynchronously,
 * stores it in the shared data field and rebuilds the icons, countdown and tabs. onContentShown
 * asks for a remote copy and reruns fetchInfo when it differs. The countdown is a self-reposting
 * Runnable on the handler field, restarted by startCountdown and stopped in onPause; click
 * listeners read data when tapped.
 */
package io.aida.plato.info

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.TabPagerAdapter
import io.aida.plato.components.fragments.TabViewPager
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.VenueDetailsList
import io.aida.plato.models.VenueDetails
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.InfoSource
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ViewGroupUtils
import java.util.Date
import java.util.concurrent.TimeUnit
import io.sentry.Sentry

class InfoFragment : StarterFragment() {

    /**
     * Assigned in onCreate, so any method that uses it must run after onCreate.
     */
    private lateinit var loader: InfoSource
    /**
     * Starts as an empty list, so data.single is null and every view update is skipped until the
     * first load returns.
     */
    private var data: VenueDetailsList = VenueDetailsList()
    /**
     * Stays null until startCountdown creates it; each new countdown replaces it after clearing
     * the old one's pending callbacks.
     */
    private var handler: Handler? = null

    /**
     * Splits the whole seconds left until date into days, hours, minutes and seconds, each taking
     * the remainder of the larger unit. Example: diff 93784 gives days 1, toHours 26 so hrs 2,
     * toMinutes 1563 so mins 3, and secs 93784 minus 93780, which is 4. A date at or before now
     * leaves all four at zero.
     */
    private fun renderCountdown(date: Date) {
        var days = 0L
        var hrs = 0L
        var mins = 0L
        var secs = 0L
        val future = date.time / 1000
        val now = Date().time / 1000
        if (now < future) {
            val diff = future - now
            days = TimeUnit.SECONDS.toDays(diff)
            hrs = TimeUnit.SECONDS.toHours(diff) - (days * 24)
            mins = TimeUnit.SECONDS.toMinutes(diff) - (TimeUnit.SECONDS.toHours(diff) * 60)
            secs = TimeUnit.SECONDS.toSeconds(diff) - (TimeUnit.SECONDS.toMinutes(diff) * 60)
        }
        requireView().findViewById<TextView>(ResourceIds.days_value).text = days.toInt().toString()
        requireView().findViewById<TextView>(ResourceIds.hrs_value).text = hrs.toString()
        requireView().findViewById<TextView>(ResourceIds.mins_value).text = mins.toString()
        requireView().findViewById<TextView>(ResourceIds.secs_value).text = secs.toString()
    }

    // re-renders the countdown once a second
    private fun scheduleCountdown(d: Date) {
        val h = handler!!
        val timingRunnable = object : Runnable {
            override fun run() {
                renderCountdown(d)
                scheduleCountdown(d)
            }
        }
        h.postDelayed(timingRunnable, 1000)
    }

    private fun fetchInfo() {
        // Hidden first so a venue without a countdown, or a null venue, leaves it hidden;
        // startCountdown shows it again only when hasCountdown() holds.
        requireView().findViewById<LinearLayout>(ResourceIds.countdown_container).visibility = View.GONE
        loader.loadAsync(object : FragmentCallback<VenueDetailsList>(this) {

            // Each icon is shown only when its field is present, so the click listeners in
            // initData find usable values behind every visible icon.
            override fun onResult(isFinishing: Boolean, result: VenueDetailsList) {
                data = result
                val venue = data.single
                if (venue != null) {
                    val coverImageView = requireView().findViewById<CoverImageView>(ResourceIds.cover_image)
                    coverImageView.cover = venue.cover

                    if (StringUtils.isNotEmpty(venue.email)) {
                        requireView().findViewById<ImageView>(ResourceIds.email).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(ResourceIds.email).visibility = View.GONE
                    }
                    if (StringUtils.isNotEmpty(venue.phone)) {
                        requireView().findViewById<ImageView>(ResourceIds.call).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(ResourceIds.call).visibility = View.GONE
                    }
                    if (venue.lat != null && venue.lng != null) {
                        requireView().findViewById<ImageView>(ResourceIds.location).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(ResourceIds.location).visibility = View.GONE
                    }
                    if (StringUtils.isNotEmpty(venue.website)) {
                        requireView().findViewById<ImageView>(ResourceIds.web).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(ResourceIds.web).visibility = View.GONE
                    }
                    startCountdown(venue)
                }
                // An IllegalStateException from tab setup is passed to Sentry.capture, so the progress
                // indicator still fades out.
                try {
                    val viewPager = view?.findViewById<TabViewPager>((ResourceIds.pager))
                    setupTabs(viewPager)
                } catch (ison: IllegalStateException) {
                    Sentry.capture(ison)
                }

                // Runs after tab setup whether or not the venue was null.
                fadeOutProgress()
            }
        })
    }

    /**
     * Builds a fresh adapter with one TabContentFragment per infoTab, passing the level, the tab's
     * string form and its belongsTo as arguments. A null venue yields an empty adapter.
     * Precondition: viewPager is non-null.
     */
    private fun setupTabs(viewPager: ViewPager?) {
        val adapter = TabPagerAdapter(childFragmentManager)

        data.single?.let {
            // infoTabs is asserted non-null here; a venue without it throws a
            // NullPointerException.
            for (tab in it.infoTabs!!) {
                val contentFragment = TabContentFragment()
                val bundle = Bundle()
                ArgumentsHelper.putLevel(bundle, level)
                bundle.putString("tab", tab.toString())
                bundle.putString("tab_belongs_to", tab.belongsTo)
                contentFragment.arguments = bundle
                adapter.addFragment(contentFragment, tab.title)
            }
        }

        // An earlier adapter is cleared and the tab strip and pager emptied before the swap, so
        // reloading does not keep old tabs or fragments.
        if (viewPager!!.adapter != null) {
            (viewPager.adapter as TabPagerAdapter).clear()
            requireView().findViewById<TabLayout>(ResourceIds.tabs).removeAllTabs()
            viewPager.removeAllViews()
            viewPager.adapter = null
        }

        viewPager.adapter = adapter
        val tabLayout = requireView().findViewById<TabLayout>(ResourceIds.tabs)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        tabLayout.setupWithViewPager(viewPager)
        themer.styleTabLayout(tabLayout)

        // Only the first tab's fragment is told to load here.
        if (adapter.fragments.size > 0)
            (adapter.fragments[0] as StarterFragment).loadContent()
    }

    /**
     * Does nothing unless the venue has a countdown. Otherwise it optionally tints the eight
     * countdown text views, shows the container and starts a single new tick chain.
     */
    private fun startCountdown(venue: VenueDetails) {
        if (venue.hasCountdown()) {
            if (StringUtils.isNotEmpty(venue.countdownColor)) {
                var labelviews = listOf<TextView>(
                        requireView().findViewById(ResourceIds.days_value),
                        requireView().findViewById(ResourceIds.mins_value),
                        requireView().findViewById(ResourceIds.secs_value),
                        requireView().findViewById(ResourceIds.hrs_value),
                        requireView().findViewById(ResourceIds.days_label),
                        requireView().findViewById(ResourceIds.mins_label),
                        requireView().findViewById(ResourceIds.secs_label),
                        requireView().findViewById(ResourceIds.hrs_label)
                )
                themer.setTextColorIfValid(labelviews, venue.countdownColor)
            }
            requireView().findViewById<LinearLayout>(ResourceIds.countdown_container).visibility = View.VISIBLE
            // Clearing the old handler first keeps at most one runnable chain alive, so repeated
            // loads do not tick the display several times a second.
            if (handler != null) {
                handler!!.removeCallbacksAndMessages(null)
            }
            // The no-argument Handler binds to the calling thread's Looper.
            handler = Handler()
            // Rendering at once fills the fields without waiting for the first one-second delay.
            renderCountdown(venue.countdown!!)
            scheduleCountdown(venue.countdown!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = this.arguments
        // A missing arguments bundle or feature_id makes this throw, so callers must always supply
        // the feature_id string.
        val featureId = bundle!!.getString("feature_id")!!

        loader = InfoSource(requireActivity(), featureId, level)
    }

    override fun getLayoutResId(): Int {
        return R.layout.info
    }

    override fun initViews() {

        themer.styleGradientCard(requireView())

        val appBarLayout = requireView().findViewById<ViewGroup>(R.id.appbarlayout)
        ViewGroupUtils.clipChildren(appBarLayout)
    }

    override fun initViews2() {
        // Every call to initViews2 starts a new asynchronous load.
        fetchInfo()
    }

    override fun onContentShown() {
        // Restarts the countdown from cached data, since onPause stopped the previous chain.
        data.single?.let { startCountdown(it) }

        loader.fetchRemote(object : LoadCallback<VenueDetailsList>() {

            override fun onSuccess(result: VenueDetailsList) {
                if (!isViewReady()) return
                // Relies on VenueDetailsList equality; on a change, fetchInfo runs a new
                // loadAsync, and its onResult sets data again from that load.
                if (data != result) {
                    data = result
                    fetchInfo()
                }
            }

            // Remote failures are ignored, and the screen keeps showing the current data.
            override fun onFailure(errors: List<String>) {}
        })
    }

    /**
     * Re-applies theme colours, icon images and localised countdown labels. The countdown text is
     * forced to white here, and a later startCountdown with a non-empty countdownColor overrides
     * it.
     */
    override fun refresh() {
        val tabsView = requireView().findViewById<TabLayout>(ResourceIds.tabs)
        tabsView.setBackgroundColor(themer.titleColor())
        tabsView.setSelectedTabIndicatorColor(themer.tabIndicatorColor())

        requireView().findViewById<ImageView>(ResourceIds.call).setImageResource(R.drawable.info_phone)
        requireView().findViewById<ImageView>(ResourceIds.email).setImageResource(R.drawable.info_email)
        requireView().findViewById<ImageView>(ResourceIds.location).setImageResource(R.drawable.info_location)
        requireView().findViewById<ImageView>(ResourceIds.web).setImageResource(R.drawable.info_web)

        themer.styleTabLayout(tabsView)
        val labelviews = listOf<TextView>(
                requireView().findViewById(ResourceIds.days_value),
                requireView().findViewById(ResourceIds.mins_value),
                requireView().findViewById(ResourceIds.secs_value),
                requireView().findViewById(ResourceIds.hrs_value),
                requireView().findViewById(ResourceIds.days_label),
                requireView().findViewById(ResourceIds.mins_label),
                requireView().findViewById(ResourceIds.secs_label),
                requireView().findViewById(ResourceIds.hrs_label)
        )
        themer.setTextColorIfValid(labelviews, "#FFFFFF")

        requireView().findViewById<TextView>(ResourceIds.days_label).text = localiser.translate("info.labels.days")
        requireView().findViewById<TextView>(ResourceIds.hrs_label).text = localiser.translate("info.labels.hours")
        requireView().findViewById<TextView>(ResourceIds.mins_label).text = localiser.translate("info.labels.minutes")
        requireView().findViewById<TextView>(ResourceIds.secs_label).text = localiser.translate("info.labels.seconds")
    }

    override fun refresh(event: ComponentEvent?) {
        // Any component event triggers a countdown restart and a remote re-fetch.
        onContentShown()
    }

    override fun initData() {

        // Each listener reads data.single when tapped, not when registered, so it always acts on
        // the most recent load; taps before any load do nothing.
        requireView().findViewById<ImageView>(ResourceIds.call).setOnClickListener {
            val vd = data.single
            if (vd != null && vd.phone != null && vd.phone!!.isNotEmpty()) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vd.phone))
                requireActivity().startActivity(callIntent)
            }
        }

        requireView().findViewById<ImageView>(ResourceIds.email).setOnClickListener {
            val vd = data.single
            if (vd != null && vd.email != null && vd.email!!.isNotEmpty()) {
                val emailIntent = Intent(Intent.ACTION_SEND).apply {
                    // Inside apply the receiver is the Intent, so data here is the Intent's
                    // property, not the fragment's data field.
                    data = Uri.parse("mailto:" + vd.email!!)
                    type = "message/rfc822"
                }
                IntentBuilder(emailIntent)
                        .putStringArray(Intent.EXTRA_EMAIL, arrayOf(vd.email!!))
                        .putString(Intent.EXTRA_SUBJECT, "")
                        .putString(Intent.EXTRA_TEXT, "")
                        .build()

                requireActivity().startActivity(emailIntent)
            }
        }

        requireView().findViewById<ImageView>(ResourceIds.web).setOnClickListener {

            val vd = data.single
            if (vd != null) {
                var url = vd.website

                if (url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                    url = "http://$url"
                }

                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(browserIntent)
            }
        }

        requireView().findViewById<ImageView>(ResourceIds.location).setOnClickListener {
            val vd = data.single
            if (vd != null && vd.lat != null && vd.lng != null) {
                // The coordinates are joined as "lat,lng" in the daddr query parameter of the maps
                // URL.
                val mapIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://maps.google.com/maps?daddr=" + vd.lat + "," + vd.lng)
                )
                startActivity(mapIntent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the cover image from cached data when the fragment resumes; nothing happens
        // before the first load.
        val venue = data.single
        if (venue != null) {
            val coverImageView = requireView().findViewById<CoverImageView>(ResourceIds.cover_image)
            coverImageView.cover = venue.cover
        }
    }

    override fun onPause() {
        // Stops the countdown chain before pausing so it does not keep posting while the fragment
        // is off screen; onContentShown restarts it.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
