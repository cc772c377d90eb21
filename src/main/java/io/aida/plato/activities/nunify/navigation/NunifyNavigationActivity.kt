/*
 * Runs the main screen as bottom-tab navigation. Each of the organisation's tabs becomes one
 * fragment in a non-swipeable pager, with a grid of tab buttons below it, an optional ad banner
 * and a rating prompt overlay. onCreate inflates the layout, initData loads the organisation and
 * builds the pages and wires the prompt, and refresh re-applies theme colours. loadContent either
 * rebuilds all of this in place or hands over to another home activity. The onEvent handlers
 * switch tabs, redraw the tab buttons and reveal the prompt, whose buttons store the user's choice
 * through CurrentUser and enqueue a "RATING REQUEST" event.
 */
package io.aida.plato.activities.nunify.navigation

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import io.aida.plato.AppConfig
import io.aida.plato.CurrentUser
import io.aida.plato.activities.navigation.DataSetChangedEvent
import io.aida.plato.activities.navigation.FeatureAdapter
import io.aida.plato.activities.navigation.NavigateToFeature
import io.aida.plato.activities.navigation.NavigationActivity
import io.aida.plato.activities.navigation.RatingPromptEvent
import io.aida.plato.activities.navigation.TabSelectedEvent
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FeatureScreenFactory
import io.aida.plato.components.fragments.NonSwipeableTabViewPager
import io.aida.plato.components.fragments.TabPagerAdapter
import io.aida.plato.models.FeatureEvent
import io.aida.plato.models.FeatureList
import io.aida.plato.models.PlatoApp
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ItemSyncManager
import io.aida.plato.util.IntentBuilder
import io.sentry.Sentry
import java.util.Date

class NunifyNavigationActivity : NavigationActivity() {

    /**
     * Assigned only by setupBottomView, and only when the organisation has at least one tab, so
     * every use outside it checks isInitialized first.
     */
    private lateinit var bottomAdapter: FeatureAdapter

    /**
     * Builds a new adapter with one fragment per feature and an empty title, then replaces any
     * adapter already on the pager. It then builds the tab buttons, selects page 0 and loads the
     * first fragment directly. It also hides the button bar when there is nothing to switch
     * between and recolours the navigation bar.
     */
    private fun setupViewPager(features: FeatureList) {

        val adapter = TabPagerAdapter(supportFragmentManager, features)

        // create all fragments
        for (feature in features) {
            adapter.addFragment(FeatureScreenFactory.createFragment(this, level, feature), "")
        }

        // A reload through loadContent reaches this with the previous adapter still attached, so
        // its fragments are cleared and its views removed before the new adapter is set.
        if (findViewById<NonSwipeableTabViewPager>(R.id.pager).adapter != null) {
            (findViewById<NonSwipeableTabViewPager>(R.id.pager).adapter as TabPagerAdapter).clearFragments()
            findViewById<NonSwipeableTabViewPager>(R.id.pager).adapter = null
            findViewById<NonSwipeableTabViewPager>(R.id.pager).removeAllViews()
        }


        findViewById<NonSwipeableTabViewPager>(R.id.pager).adapter = adapter

        // The tab buttons are built from organisation.getTabs again rather than from the features
        // passed in, so both lists come from the same source only when called through setupPages.
        setupBottomView(0)

//       force first tab to load;
        findViewById<NonSwipeableTabViewPager>(R.id.pager).currentItem = 0

        // setOnPageChangeListener replaces the previous listener, so rebuilding the pager does not
        // stack listeners. Each page change re-runs the sync calls and the registration step.
        findViewById<NonSwipeableTabViewPager>(R.id.pager).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                syncAnalytics()
                syncData()
                startRegistration()

            }
        })

        // force first tab to load
        if (adapter.fragments.size > 0) {
            (adapter.fragments[0] as StarterFragment).loadContent()
        }


        // For example, a single tab hides the bar and three tabs show it. An empty list also hides
        // it.
        if (features.size <= 1) {
            findViewById<RecyclerView>(R.id.bottom_view).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.bottom_view).visibility = View.VISIBLE
        }

        applyNavigationBarColor()

    }

    /**
     * The grid's span count equals the tab count, so all buttons share one row. For example, four
     * tabs give four columns, each a quarter of the width. An empty tab list leaves the bar's
     * layout manager, adapter and bottomAdapter as they were.
     */
    private fun setupBottomView(position: Int) {
        // bottom navigation / features
        val features = organisation.getTabs(localiser)

        if (features.size > 0) {
            val mLayoutManager = GridLayoutManager(this, features.size)

            bottomAdapter = FeatureAdapter(this, features, level)
            findViewById<RecyclerView>(R.id.bottom_view).layoutManager = mLayoutManager
            findViewById<RecyclerView>(R.id.bottom_view).adapter = wrapAdapter(bottomAdapter)

            findViewById<RecyclerView>(R.id.bottom_view).adapter = bottomAdapter

        }

    }

    private fun setupAdBanner() {
        if (!organisation.banner.mainNavBanner.isEmpty) {
            findViewById<CoverImageView>(R.id.ad_banner).visibility = View.VISIBLE
            findViewById<CoverImageView>(R.id.ad_banner).setCover(organisation.banner.mainNavBanner)
            findViewById<CoverImageView>(R.id.ad_banner).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val link = organisation.banner.linkUrl
                    if (link.isNotEmpty()) {
                        val url = if (!link.startsWith("http://") && !link.startsWith("https://"))
                            "http://$link" else link
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
            })
        } else {
            findViewById<ImageView>(R.id.ad_banner).visibility = View.GONE
        }
    }

    override fun initViews() {
    }

    /**
     * Called from onResume and loadContent, so colours picked up by themer.reload reach the bars
     * and the prompt. The translucent-status flag is cleared and the bar-background flag set
     * because statusBarColor has no effect otherwise.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun refresh() {

        // status bar color for lollipop
        if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.getToolbarColor()

        }

        // Uses the same fallback colour that applyNavigationBarColor gives the system navigation
        // bar, so the two bars match.
        findViewById<RecyclerView>(R.id.bottom_view).setBackgroundColor(themer.fallbackColor)

        // The prompt card and its message are styled here. The eight buttons below belong to its
        // three stages: enjoying, rate and feedback.
        themer.styleCardWithText(findViewById<RelativeLayout>(R.id.rating_prompt), emptyList(), listOf(findViewById<TextView>(R.id.message)))

        themer.styleAccentText(findViewById<TextView>(R.id.positive_enjoying))
        themer.styleAccentText(findViewById<TextView>(R.id.negative_enjoying))

        themer.styleAccentText(findViewById<TextView>(R.id.positive_rate))
        themer.styleAccentText(findViewById<TextView>(R.id.negative_rate))
        themer.styleAccentText(findViewById<TextView>(R.id.middle_rate))

        themer.styleAccentText(findViewById<TextView>(R.id.positive_feedback))
        themer.styleAccentText(findViewById<TextView>(R.id.middle_feedback))
        themer.styleAccentText(findViewById<TextView>(R.id.negative_feedback))


    }

    /**
     * setOrganisation must run first because setupPages, setupAdBanner and the feedback handler
     * all read organisation. An IllegalStateException from page setup is reported to Sentry and
     * swallowed, so the banner and prompt buttons are still wired.
     */
    override fun initData() {

        // fetch base level data for this project
        setOrganisation(levelObjectService.currentOrganisation)


        try {
            setupPages(organisation)
        } catch (e: IllegalStateException) {
            Sentry.capture(e)
        }

        setupAdBanner()

        // rating prompt buttons
        findViewById<TextView>(R.id.positive_enjoying).setOnClickListener(object : View.OnClickListener {
            // The first stage's yes swaps the enjoying row for the rate row and changes the
            // message. The prompt stays open for a second answer.
            override fun onClick(v: View) {
                findViewById<TextView>(R.id.message).text = localiser.getString("global.message.rate")
                findViewById<LinearLayout>(R.id.enjoying).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rate).visibility = View.VISIBLE

                // All eight prompt buttons enqueue the same event type with the current user's id,
                // and only the final label differs. The event uses this activity's level, while
                // the stored rating flags use AppConfig.getDefaultLevel().
                ItemSyncManager(this@NunifyNavigationActivity, level).enqueue(FeatureEvent.factory.createEvent("RATING REQUEST", CurrentUser.getUserId(this@NunifyNavigationActivity, level), null, "POSITIVE ENJOYING"))

            }
        })

        findViewById<TextView>(R.id.negative_enjoying).setOnClickListener(object : View.OnClickListener {
            // The first stage's no leads to the feedback row instead of the rate row.
            override fun onClick(v: View) {
                findViewById<TextView>(R.id.message).text = localiser.getString("global.message.feedback")
                findViewById<LinearLayout>(R.id.enjoying).visibility = View.GONE
                findViewById<LinearLayout>(R.id.feedback).visibility = View.VISIBLE

                ItemSyncManager(this@NunifyNavigationActivity, level).enqueue(FeatureEvent.factory.createEvent("RATING REQUEST", CurrentUser.getUserId(this@NunifyNavigationActivity, level), null, "NEGATIVE ENJOYING"))
            }
        })

        // rating
        findViewById<TextView>(R.id.negative_rate).setOnClickListener(object : View.OnClickListener {
            // Declining to rate closes the prompt for good through the never-ask flag.
            override fun onClick(v: View) {
                findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
                // set rating prompt to never again;
                CurrentUser.setNeverAskRating(this@NunifyNavigationActivity, AppConfig.getDefaultLevel(), true)

                ItemSyncManager(this@NunifyNavigationActivity, level).enqueue(FeatureEvent.factory.createEvent("RATING REQUEST", CurrentUser.getUserId(this@NunifyNavigationActivity, level), null, "NEGATIVE RATE"))

            }
        })

        findViewById<TextView>(R.id.middle_rate).setOnClickListener(object : View.OnClickListener {
            // The reminder time is the current epoch time in milliseconds from Date().getTime().
            override fun onClick(v: View) {
                findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
                // remind about the rating prompt later;
                CurrentUser.setRemindRatingAt(this@NunifyNavigationActivity, AppConfig.getDefaultLevel(), Date().getTime())

                ItemSyncManager(this@NunifyNavigationActivity, level).enqueue(FeatureEvent.factory.createEvent("RATING REQUEST", CurrentUser.getUserId(this@NunifyNavigationActivity, level), null, "LATER RATE"))

            }
        })

        findViewById<TextView>(R.id.positive_rate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The Play Store app URI is tried first. When no activity handles market: links,
                // the store's web page is opened instead.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
                }

                ItemSyncManager(this@NunifyNavigationActivity, level).enqueue(FeatureEvent.factory.createEvent("RATING REQUEST", CurrentUser.getUserId(this@NunifyNavigationActivity, level), null, "POSITIVE RATE"))

                // set rating prompt flag;
                CurrentUser.setRatingCompleted(this@NunifyNavigationActivity, AppConfig.getDefaultLevel(), true)

                findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE

            }
        })

        // feedback
        findViewById<TextView>(R.id.negative_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
                // set rating prompt to never again;
                CurrentUser.setNeverAskRating(this@NunifyNavigationActivity, AppConfig.getDefaultLevel(), true)

                ItemSyncManager(this@NunifyNavigationActivity, level).enqueue(FeatureEvent.factory.createEvent("RATING REQUEST", CurrentUser.getUserId(this@NunifyNavigationActivity, level), null, "NEGATIVE FEEDBACK"))

            }
        })

        findViewById<TextView>(R.id.middle_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
                // remind about the rating prompt later;
                CurrentUser.setRemindRatingAt(this@NunifyNavigationActivity, AppConfig.getDefaultLevel(), Date().getTime())

                ItemSyncManager(this@NunifyNavigationActivity, level).enqueue(FeatureEvent.factory.createEvent("RATING REQUEST", CurrentUser.getUserId(this@NunifyNavigationActivity, level), null, "LATER FEEDBACK"))

            }
        })

        findViewById<TextView>(R.id.positive_feedback).setOnClickListener(object : View.OnClickListener {
            // Opens a send intent to the organisation's support address. The subject is the
            // organisation name in brackets followed by the localised feedback label, and the body
            // holds a fixed English prompt. The rating is then marked completed.
            override fun onClick(v: View) {

                findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE

                val emailIntent = Intent(Intent.ACTION_SEND)
                val email = organisation.appConfig.supportEmail
                emailIntent.data = Uri.parse("mailto:" + email)
                emailIntent.type = "message/rfc822"
                val i = IntentBuilder(emailIntent)
                i.putStringArrayExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                i.putStringExtra(Intent.EXTRA_SUBJECT, "[" + organisation.name + "] " + localiser.getString("support_modal.labels.feedback"))
                i.putStringExtra(Intent.EXTRA_TEXT, "Thank you for taking the time to give us feedback. Please enter your feedback below")
                i.addDefaults()
                startActivity(emailIntent)

                ItemSyncManager(this@NunifyNavigationActivity, level).enqueue(FeatureEvent.factory.createEvent("RATING REQUEST", CurrentUser.getUserId(this@NunifyNavigationActivity, level), null, "POSITIVE FEEDBACK"))

                // set rating prompt flag;
                CurrentUser.setRatingCompleted(this@NunifyNavigationActivity, AppConfig.getDefaultLevel(), true)

            }
        })


    }

    /**
     * Called from onCreate and after each pager build. On API 26 and up, a bar whose colour has a
     * luminance above 0.5 gets dark icons. For example, white at 1.0 switches the icons, while a
     * deep navy near 0.03 keeps the light ones.
     */
    private fun applyNavigationBarColor() {

        window.navigationBarColor = themer.fallbackColor
        // light navigation bar icons are unreadable on a bright bar, so switch to dark ones
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ColorUtils.calculateLuminance(themer.fallbackColor) > 0.5) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }

    /**
     * Turns the app's tabs, localised, into the feature list the pager is built from.
     */
    private fun setupPages(project: PlatoApp) {
        setupViewPager(project.getTabs(localiser))
    }

    /**
     * When this class is still the configured home activity, the theme is reloaded and the pages,
     * colours and banner are rebuilt in place. Otherwise the configured activity is started with
     * this level and this one finishes, so it does not stay on the back stack.
     */
    override fun loadContent() {

        // reload in place while this is still the home activity, otherwise switch to the new one
        if (AppConfig.homeActivityFor(this, level) == NunifyNavigationActivity::class.java) {
            themer.reload()
            setupPages(organisation)

            refresh()
            setupAdBanner()

//       force first tab to load;
            findViewById<NonSwipeableTabViewPager>(R.id.pager).currentItem = 0

        } else {
            val i = Intent(this, AppConfig.homeActivityFor(this, level))
            val intentBuilder = IntentBuilder(i)
            intentBuilder.putLevel(level)
            intentBuilder.addDefaults()
            startActivity(i)
            finish()
        }

    }

    /**
     * refresh runs on every resume, after any stale page has been reloaded, so theme colours stay
     * current.
     */
    override fun onResume() {
        super.onResume()
        // Nothing is reloaded until setupViewPager has attached a TabPagerAdapter. Only the visible
        // page is reloaded when stale; the others load when selected.
        val adapter = findViewById<NonSwipeableTabViewPager>(R.id.pager).adapter as? TabPagerAdapter
        if (adapter != null && adapter.isStale()) {
            adapter.getFragment(findViewById<NonSwipeableTabViewPager>(R.id.pager).currentItem).loadContent()
        }
        // make sure to run on resume for current fragment

        refresh()

    }

    /**
     * navigation_bottom supplies the pager, the tab bar, the banner and every prompt view that the
     * rest of the class looks up by id, so it must be inflated before any of them are used. The
     * navigation bar is coloured at once, before any pages exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

         title = "Main Navigation"

        setContentView(R.layout.navigation_bottom)

        applyNavigationBarColor()

    }

    /**
     * Only redraws the tab buttons. The guard covers an organisation with no tabs, where
     * bottomAdapter is never assigned.
     */
    fun onEvent(dataSetChangedEvent: DataSetChangedEvent) {
        if (::bottomAdapter.isInitialized) {
            bottomAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Handled the same way as a data-set change: the tab buttons are redrawn to reflect the new
     * selection.
     */
    fun onEvent(navigateToFeature: NavigateToFeature) {
        if (::bottomAdapter.isInitialized) {
            bottomAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Tapping the tab already shown does nothing. Otherwise the outgoing fragment gets
     * onPauseCleanup before the switch. For example, on tab 0 an event for position 2 cleans
     * fragment 0 and then moves to 2. Changing currentItem also fires the page listener from
     * setupViewPager, which makes the same three sync calls, while promptRatingIfDue runs only
     * from here.
     */
    fun onEvent(event: TabSelectedEvent) {
        if (findViewById<NonSwipeableTabViewPager>(R.id.pager).currentItem == event.position) {
            return
        }
        (findViewById<NonSwipeableTabViewPager>(R.id.pager).adapter as TabPagerAdapter).getFragment(findViewById<NonSwipeableTabViewPager>(R.id.pager).currentItem).onPauseCleanup()
        findViewById<NonSwipeableTabViewPager>(R.id.pager).currentItem = event.position
        syncAnalytics()
        syncData()
        startRegistration()
        promptRatingIfDue()
    }

    /**
     * Acts only when the default level's organisation identifier matches one of two fixed values,
     * and ignores the event otherwise. It always reopens the prompt at its first stage, with only
     * the enjoying row visible, whatever stage it was last left in.
     */
    fun onEvent(ratingPromptEvent: RatingPromptEvent) {

        // the rating prompt is only shown for these organisations
        if (AppConfig.getDefaultLevel().getOrganisationIdentifier() == "332f0498-2426-4dfd-98b3-c5f440c8d67c"
                || AppConfig.getDefaultLevel().getOrganisationIdentifier() == "df728d55-2241-41bf-b833-d558c7fa43ad") {

            findViewById<TextView>(R.id.message).text = localiser.getString("global.message.enjoying")
            findViewById<LinearLayout>(R.id.enjoying).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.feedback).visibility = View.GONE

            findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.VISIBLE

        }

    }


}
