/*
 * Turns a Feature into its whole-feature screen. createFragment walks a fixed chain of type names
 * and hands the feature to one private builder. Each builder creates a new fragment and attaches a
 * Bundle, in most cases the level, feature_id and feature_type set built by
 * createFeatureArguments. A few builders choose between two fragment classes by
 * AppConfig.isEventHomeEnabled or by a layout field read from the feature config.
 * createFeatureIntent opens the feature in FeatureModalActivity instead, and getFeatureIcon
 * renders the feature's drawable, found by name, as a bitmap tinted with the theme's icon colour.
 * The object keeps no state between calls.
 */
package io.aida.plato.components.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.facebook.R
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.activities.agenda.AgendaFeatureFlags
import io.aida.plato.activities.agenda.AgendaFragment
import io.aida.plato.activities.blog.BlogFragment
import io.aida.plato.activities.challenges.ChallengesFragment
import io.aida.plato.activities.chats.ConversationsFragment
import io.aida.plato.activities.connects.ConnectsFragment
import io.aida.plato.activities.event_calendars.EventCalendarFragment
import io.aida.plato.activities.faqs.FaqsFragment
import io.aida.plato.activities.forum.ForumCategoriesFragment
import io.aida.plato.activities.forum.ForumLayoutSettings
import io.aida.plato.activities.forum.ForumPostsFragment2
import io.aida.plato.activities.galleries.GalleriesFragment
import io.aida.plato.activities.leaderboards.MultiLeaderboardFragment
import io.aida.plato.activities.my_calendar.MyCalendarFragment
import io.aida.plato.activities.my_contacts.MyContactsFragment2
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.nunify.agenda.SessionsAgendaFragment
import io.aida.plato.activities.nunify.container.my_events.NunifyEventsFragment
import io.aida.plato.activities.nunify.exhibitors.ExhibitorsFragment
import io.aida.plato.activities.offline_contacts.OfflineContactsFragment
import io.aida.plato.activities.pictionary.PictionaryHomeFragment
import io.aida.plato.activities.polls.PollsFragment
import io.aida.plato.activities.presentations.PresentationsFragment
import io.aida.plato.activities.profile.ProfileFragment
import io.aida.plato.activities.sponsors.SponsorsFragment
import io.aida.plato.activities.timeline.TimelineFragment
import io.aida.plato.activities.workforce.CustomerWorkforceFragment
import io.aida.plato.activities.workforce.JobsConfig
import io.aida.plato.activities.workforce.WorkforceFragment
import io.aida.plato.activities.workforce.WorkforceFragment2
import io.aida.plato.activities.workforce.target_ach_focus.WorkerTargetsFragment
import io.aida.plato.assessment.AssessmentsFragment
import io.aida.plato.attendance.AttendanceFragment
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.StarterFragment
import io.aida.plato.container.myevents.MyEventsFragment
import io.aida.plato.countdown.CountdownFragment
import io.aida.plato.features.FeatureGroupsGridFragment
import io.aida.plato.activities.feedback.feedback_cycles.FeedbackCyclesFragment as FeedbackFragment
import io.aida.plato.info.InfoFragment
import io.aida.plato.lessons.LessonsFragment
import io.aida.plato.models.Feature
import io.aida.plato.models.TypeKeys
import io.aida.plato.notifications.NotificationsFragment
import io.aida.plato.challenges.ChallengesFragment as PuzzleFragment
import io.aida.plato.nunify.live.LiveSessionsFragment
import io.aida.plato.showcase.ui.ShowcaseFragment
import io.aida.plato.social.SocialFragment
import io.aida.plato.speakers.SpeakersFragment
import io.aida.plato.survey.SurveyFragment2
import io.aida.plato.ui.web.WebBrowserFragment
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder

/**
 * Maps a Feature either to the StarterFragment that shows it or to an Intent that opens it in
 * FeatureModalActivity.
 */
object FeatureScreenFactory {

    /**
     * Carries only the level and feature_id. The intent given to IntentBuilder is returned, not
     * the value of build(), so the extras have to be on that same instance.
     */
    fun createFeatureIntent(ctx: Context, level : Level, feature: Feature): Intent {
        val intent = Intent(ctx, FeatureModalActivity::class.java)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.putLevel(level)
        intentBuilder.putString("feature_id", feature.id)
        intentBuilder.build()

        return intent
    }

    /**
     * Timeline type; the fragment receives the standard three arguments from
     * createFeatureArguments.
     */
    private fun createTimelineFragment(level: Level, feature: Feature) =
            TimelineFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * MyCalendar type. As in most builders here, apply runs on the new fragment, so arguments is
     * that fragment's own property.
     */
    private fun createMyCalendarFragment(level: Level, feature: Feature) =
            MyCalendarFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * MyContacts type builds MyContactsFragment2, while OfflineContacts has its own builder and
     * fragment class.
     */
    private fun createMyContactsFragment(level: Level, feature: Feature) =
            MyContactsFragment2().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * MyNotifications type; the bundle is built fresh on every call.
     */
    private fun createMyNotificationsFragment(level: Level, feature: Feature) =
            NotificationsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }


    /**
     * OfflineContacts type, kept apart from MyContacts, with the same three arguments.
     */
    private fun createOfflineContactsFragment(level: Level, feature: Feature) =
            OfflineContactsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * Pictionary type; the home fragment receives the standard arguments.
     */
    private fun createPictionaryFragment(level: Level, feature: Feature) =
            PictionaryHomeFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * Polls type opens PollsFragment for the whole feature, while a single poll goes through
     * PollFragment in FeatureFragmentFactory.
     */
    private fun createPollsFragment(level: Level, feature: Feature) =
            PollsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * Presentations type; a single presentation is shown by PresentationDetailFragment in
     * FeatureFragmentFactory.
     */
    private fun createPresentationsFragment(level: Level, feature: Feature) =
            PresentationsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * Reached from both the Profile and ContainerProfile types, and feature_type still carries the
     * feature's own type.
     */
    private fun createProfileFragment(level: Level, feature: Feature) =
            ProfileFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * PuzzleFragment here is the import alias for io.aida.plato.challenges.ChallengesFragment.
     * That class differs from the activities.challenges ChallengesFragment used for the Challenges
     * type and from the io.aida.plato.challenges.PuzzleFragment that FeatureFragmentFactory uses
     * for Puzzle items.
     */
    private fun createPuzzleFragment(level: Level, feature: Feature) =
            PuzzleFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * Showcase type, the last single-feature type tested before the container types in
     * createFragment's chain.
     */
    private fun createShowcaseFragment(level: Level, feature: Feature) =
            ShowcaseFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }




    /**
     * Declared to return StarterFragment, matching createFragment's return type instead of
     * exposing SocialFragment.
     */
    private fun createSocialFragment(level: Level, feature: Feature) : StarterFragment{
        return SocialFragment().apply {
            arguments = createFeatureArguments(level, feature)
        }
    }

    /**
     * Speakers type; no keys beyond the standard three.
     */
    private fun createSpeakersFragment(level: Level, feature: Feature) =
            SpeakersFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * Sponsors type; no keys beyond the standard three.
     */
    private fun createSponsorsFragment(level: Level, feature: Feature) =
            SponsorsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * Surveys type builds SurveyFragment2, while a single survey item uses SurveyFragment from
     * FeatureFragmentFactory.
     */
    private fun createSurveysFragment(level: Level, feature: Feature) =
            SurveyFragment2().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * WebViews type; WebBrowserFragment gets no key beyond the standard three.
     */
    private fun createWebViewsFragment(level: Level, feature: Feature)  =
            WebBrowserFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * The layout argument depends on the build. With event home on it is always layout_default;
     * otherwise it comes from cardLayout in the feature config.
     */
    private fun createAgendaFragment(level: Level, feature: Feature): StarterFragment {
        return if(AppConfig.isEventHomeEnabled){
            // The event-home flag is read on each call, so the class follows the AppConfig value
            // at that moment.
            SessionsAgendaFragment().apply {
                val args = createFeatureArguments(level, feature)
                args.putString("layout", "layout_default")
                arguments =args
            }
        }else{
            AgendaFragment().apply {
                val args = createFeatureArguments(level, feature)
                // Each call wraps featureConfig in a new AgendaFeatureFlags just to read
                // cardLayout.
                args.putString("layout", AgendaFeatureFlags(feature.featureConfig).cardLayout)
                arguments = args
            }

        }

    }

    /**
     * Assessments type; a single assessment uses AssessmentFragment in FeatureFragmentFactory.
     */
    private fun createAssessmentsFragment(level: Level, feature: Feature) =
            AssessmentsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * Attendance type; no keys beyond the standard three.
     */
    private fun createAttendanceFragment(level: Level, feature: Feature) =
            AttendanceFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }


    /**
     * Blogs type uses BlogFragment, while a single item uses BlogPostFragment in
     * FeatureFragmentFactory.
     */
    private fun createBlogsFragment(level: Level, feature: Feature) =
            BlogFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    /**
     * Standard bundle for nearly every feature fragment: level, feature_id and feature_type. Each
     * call returns a new Bundle, so callers can add keys such as layout or feature_group without
     * affecting other fragments.
     */
    private fun createFeatureArguments(level: Level, feature: Feature) : Bundle {
        val arguments = Bundle()
        // The level entry is written by ArgumentsHelper, the same helper FeatureFragmentFactory
        // uses, so item fragments and feature fragments store it alike.
        ArgumentsHelper.putLevel(arguments, level)
        arguments.putString("feature_id", feature.id)
        // Always the feature's own type, unlike FeatureFragmentFactory, where feature_type can be
        // a forced type.
        arguments.putString("feature_type", feature.featureType)
        return arguments
    }

    /**
     * Builds its own bundle with level and feature_id only, so ChallengesFragment gets no
     * feature_type.
     */
    private fun createChallengesFragment(level: Level, feature: Feature) =
            ChallengesFragment().apply {
                // Only the Challenges type reaches here, and the class is
                // io.aida.plato.activities.challenges.ChallengesFragment.
                val arguments = Bundle()
                ArgumentsHelper.putLevel(arguments, level)
                arguments.putString("feature_id", feature.id)
                // The local val shadows the fragment's arguments property inside apply, so this.
                // is needed to assign the fragment's own.
                this.arguments = arguments
            }

    /**
     * Chats type, the last name tested in createFragment's chain, opens ConversationsFragment.
     */
    private fun createChatsFragment(level: Level, feature: Feature) =
            ConversationsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }




    /**
     * Every feature icon is tinted with the theme's icon colour.
     */
    private fun createIconBitmap(ctx: Context,themer: ColorTheme, iconRes:Int) : Bitmap {
        return ImageUtils.createBitmap(ctx, iconRes, themer.iconColor)
    }

    /**
     * Picks a drawable by name and renders it as a tinted bitmap. Features whose icon is named
     * TypeKeys.typeKey always use the classboard pair.
     */
    fun getFeatureIcon(ctx: Context, themer: ColorTheme, feature: Feature, isSelected: Boolean) : Bitmap{
        // This check runs first, so such a feature never reaches the lookup by name, even if a
        // drawable with its name exists.
        if (feature.isIconNamed(TypeKeys.typeKey)) {
            val iconRes = if (isSelected) io.aida.plato.app.R.drawable.classboard_selected else io.aida.plato.app.R.drawable.classboard
            return createIconBitmap(ctx, themer, iconRes)
        }else {
            var icon = ""
            // The resource name is the lowercased icon name, with _selected appended when
            // selected. An icon named Agenda gives agenda_selected, or agenda when not selected.
            if (isSelected) icon = feature.icon.name.toLowerCase() + "_selected" else icon = feature.icon.name.toLowerCase()
            // Looks only in ctx's package and only among drawables, so a resource of another type
            // with the same name does not count.
            var iconRes: Int = ctx.getResources().getIdentifier(icon, "drawable", ctx.getPackageName())
            // getIdentifier returns 0 when no drawable has that name. The info icons are used
            // instead, so a bitmap is always produced.
            if (iconRes == 0) {
                val defIconRes: Int = if (isSelected) io.aida.plato.app.R.drawable.info_selected else io.aida.plato.app.R.drawable.info
                iconRes = defIconRes
            }
            return createIconBitmap(ctx, themer, iconRes)
        }
    }



    /**
     * Connect type; the explicit StarterFragment return type hides ConnectsFragment from callers.
     */
    private fun createConnectFragment(level: Level, feature: Feature) : StarterFragment {
        return ConnectsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }
    }


    /**
     * Event home builds use NunifyEventsFragment and others use MyEventsFragment, with identical
     * arguments.
     */
    private fun createContainerMyEventsFragment(level: Level, feature: Feature): StarterFragment {
        // Only ContainerMyEvents reaches here, and the flag is checked on each call.
        return if (AppConfig.isEventHomeEnabled){
            NunifyEventsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }
        }else {
            MyEventsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }
        }

    }




    /**
     * CountdownTimer type; no keys beyond the standard three.
     */
    private fun createCountdownTimerFragment(level: Level, feature: Feature) =
            CountdownFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }


    /**
     * CurrentlyLive type. LiveSessionsFragment is a separate class from the LiveSessionFragment
     * that FeatureFragmentFactory uses for Agenda items under event home.
     */
    private fun createCurrentlyLiveFragment(level: Level, feature: Feature) =
            LiveSessionsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }


    /**
     * Fallback for unmatched types. Unlike the others it sends no feature_type, repeats the
     * feature id as item_id and adds a background colour. R here is the imported com.facebook.R,
     * not the app's R, which this file writes out in full.
     */
    private fun createDefaultFragment(ctx: Context, level: Level, feature: Feature) =
            DefaultFragment().apply {
                arguments = Bundle().apply {
                    // The colour is resolved to a packed int when the fragment is built, and
                    // DefaultFragment sets a background only when that int is not 0.
                    putInt("color", ctx.resources.getColor(R.color.background_floating_material_light))
                    // Inside the Bundle's apply, this is the Bundle, not the fragment.
                    ArgumentsHelper.putLevel(this, level)
                    putString("feature_id", feature.id)
                    putString("item_id", feature.id)
                }
            }

    /**
     * EventCalendar type; single events go through EventDetailFragment in FeatureFragmentFactory.
     */
    private fun createEventCalendarFragment(level: Level, feature: Feature) =
            EventCalendarFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }



    /**
     * Two classes share the name ExhibitorsFragment. The imported one is used with event home and
     * the io.aida.plato.exhibitor one otherwise, so the full package name has to stay.
     */
    private fun createExhibitorsFragment(level: Level, feature: Feature): StarterFragment {
        return if (AppConfig.isEventHomeEnabled) {
            // Event home: the nunify ExhibitorsFragment, whose package also holds the
            // ExhibitorFragment that FeatureFragmentFactory uses for single exhibitors.
            ExhibitorsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }
        }else {
            io.aida.plato.exhibitor.ExhibitorsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }
        }
    }


    /**
     * Faqs type; no keys beyond the standard three.
     */
    private fun createFaqsFragment(level: Level, feature: Feature) =
            FaqsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }

    private fun createFeatureGroupFragment(level: Level, feature: Feature) =
            FeatureGroupsGridFragment().apply {

                // Adds the feature's toString() text as feature_group alongside the standard keys.
                arguments = createFeatureArguments(level, feature).apply {
                    putString("feature_group", feature.toString())
                }
            }

    /**
     * FeedbackFragment is the import alias for FeedbackCyclesFragment, which the Feedback type
     * opens.
     */
    private fun createFeedbackFragment(level: Level, feature: Feature) =
            FeedbackFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }


    /**
     * Only a layoutStyle of exactly layout_default shows categories; any other value opens the
     * post list directly.
     */
    private fun createForumFragment(level: Level, feature: Feature): StarterFragment {

        val flags: ForumLayoutSettings = ForumLayoutSettings(feature.featureConfig)
       // Kotlin == compares string content exactly and is case-sensitive, so Layout_Default opens
       // ForumPostsFragment2.
       if (flags.layoutStyle == "layout_default"){

            return ForumCategoriesFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }
       }else{

           return ForumPostsFragment2().apply {
               arguments = createFeatureArguments(level, feature)
           }
       }
    }


    /**
     * Gallery type, matched by the singular name, builds GalleriesFragment.
     */
    private fun createGalleryFragment(level: Level, feature: Feature) =
            GalleriesFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }


    /**
     * Info type, the first one createFragment tests.
     */
    private fun createInfoFragment(level: Level, feature: Feature) =
            InfoFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }


    /**
     * Leaderboard type opens MultiLeaderboardFragment with the standard arguments.
     */
    private fun createLeaderboardFragment(level: Level, feature: Feature) =
            MultiLeaderboardFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }


    /**
     * LearningModule type uses LessonsFragment, while a single lesson is LessonFragment in
     * FeatureFragmentFactory.
     */
    private fun createLearningModuleFragment(level: Level, feature: Feature) =
            LessonsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }


    /**
     * layout_target_ach_focus selects WorkerTargetsFragment; any other layoutName falls back to
     * WorkforceFragment.
     */
    fun createWorkforceFragment(level: Level, feature: Feature): StarterFragment {
        // A new JobsConfig is built over featureConfig on each call, and only its layoutName is
        // read.
        val config = JobsConfig(feature.featureConfig)
        val layoutName = config.layoutName
        // Exact, case-sensitive match, so any other spelling or casing goes to WorkforceFragment.
        if (layoutName == "layout_target_ach_focus") {
            return WorkerTargetsFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }
        } else {
            return WorkforceFragment().apply {
                arguments = createFeatureArguments(level, feature)
            }
        }
    }

    /**
     * What createFragment builds for the Workforce type; unlike createWorkforceFragment, it never
     * reads the feature config.
     */
    fun createWorkforceHomeFragment(level: Level,feature: Feature): StarterFragment {
        return WorkforceFragment2().apply {
            arguments = createFeatureArguments(level, feature)
        }
    }
    /**
     * Public like the other two workforce builders, so callers outside createFragment can pick
     * CustomerWorkforceFragment with the standard arguments.
     */
    fun createWorkforceListFragment(level: Level,feature: Feature): StarterFragment {
        return CustomerWorkforceFragment().apply {
            arguments = createFeatureArguments(level, feature)
        }
    }

    /**
     * Types are tested in order and the first match wins, so a new type must not reuse a name
     * checked earlier. Anything unmatched gets DefaultFragment, the only branch that needs ctx.
     */
    fun createFragment(ctx: Context, level: Level, feature: Feature): StarterFragment {
        if (feature.isType("Info")){
            return createInfoFragment(level, feature)
        }else if (feature.isType("Timeline")){
            return createTimelineFragment(level, feature)
        }else if (feature.isType("Blogs")){
            return createBlogsFragment(level, feature)
        }else if (feature.isType("Faqs")){
            return createFaqsFragment(level, feature)
        }else if(feature.isType("Gallery")){
            return createGalleryFragment(level, feature)
        }else if (feature.isType("Sponsors")){
            return createSponsorsFragment(level, feature)
        }else if (feature.isType("Exhibitors")){
            // Exhibitors, Agenda and ContainerMyEvents still branch on the event-home flag inside
            // their builders, so one type can yield two classes.
            return createExhibitorsFragment(level, feature)
        } else if(feature.isType("Polls")){
            return createPollsFragment(level, feature)
        }else if (feature.isType("WebViews")){
            return createWebViewsFragment(level, feature)
        }else if(feature.isType("Profile")){
            return createProfileFragment(level, feature)
        }else if (feature.isType("FeatureGroup")){
            return createFeatureGroupFragment(level, feature)
        } else if (feature.isType("Agenda")){
            return createAgendaFragment(level, feature)
        }
        else if (feature.isType("EventCalendar")){
            return createEventCalendarFragment(level, feature)
        }
        else if (feature.isType("Connect")){
            return createConnectFragment(level, feature)
        }else if(feature.isType("Speakers")){
            return createSpeakersFragment(level, feature)
        }else if (feature.isType("Assessments")){
            return createAssessmentsFragment(level, feature)
        }else if (feature.isType("Surveys")){
            return createSurveysFragment(level, feature)
        }else if(feature.isType("Social")){
            return createSocialFragment(level, feature)
        }
        else if(feature.isType("Leaderboard")){
            return createLeaderboardFragment(level, feature)
        }
        else if(feature.isType("Presentations")){
            return createPresentationsFragment(level, feature)
        }
        else if(feature.isType("LearningModule")){
            return createLearningModuleFragment(level, feature)
        }
        else if(feature.isType("Workforce")){
            // Workforce maps to the home fragment, not to the layout-based
            // createWorkforceFragment.
            return createWorkforceHomeFragment(level, feature)
        }

        else if(feature.isType("Challenges")){
            return createChallengesFragment(level, feature)
        }

        else if(feature.isType("Forum")){
            return createForumFragment(level, feature)
        }
        else if (feature.isType("Puzzle")){
            return createPuzzleFragment(level, feature)
        }
        else if (feature.isType("Pictionary")){
            return createPictionaryFragment(level, feature)
        }
        else if (feature.isType("Showcase")){
            return createShowcaseFragment(level, feature)
        }


        //Container Features
        else if(feature.isType("ContainerMyEvents")){
            // ContainerMyEvents is the first of the container types, and its builder switches
            // class on the event-home flag.
            return createContainerMyEventsFragment(level, feature)
        }
        else if(feature.isType("ContainerProfile")){
            // Shares ProfileFragment and its arguments with the Profile type.
            return createProfileFragment(level, feature)
        }


        else if (feature.isType("Attendance")){
            return createAttendanceFragment(level, feature)
        }
        else if(feature.isType("MyNotifications")){
            return createMyNotificationsFragment(level,feature)
        }
        else if(feature.isType("CountdownTimer")){
            return createCountdownTimerFragment(level, feature)
        }
        else if(feature.isType("MyContacts")){
            return createMyContactsFragment(level, feature)
        }
        else if(feature.isType("MyCalendar")){
            return createMyCalendarFragment(level, feature)
        }else if(feature.isType("OfflineContacts")){
            return createOfflineContactsFragment(level, feature)
        }

        else if(feature.isType("Feedback")){
            return createFeedbackFragment(level, feature)
        }
        else if(feature.isType("CurrentlyLive")){
            return createCurrentlyLiveFragment(level,feature)
        }

        else if(feature.isType("Chats")){
            return createChatsFragment(level, feature)
        }else {
            // Reached for every type not named above, and the page shows only a coloured
            // background.
            return createDefaultFragment(ctx, level, feature)
        }
    }

}
