/*
 * Builds what is needed to show one item of a feature: an intent for FeatureItemModalActivity that
 * carries the level and ids, and the fragment for that item, chosen by type string. When forceType
 * is given it overrides the feature's type on both paths. The intent path stores it as an extra,
 * and the fragment path uses it as the switch key. Intents exposes the same builders under other
 * names.
 */
package io.aida.plato.components.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.activities.agenda.SessionDetailFragment
import io.aida.plato.activities.blog.BlogPostFragment
import io.aida.plato.activities.event_calendars.EventDetailFragment
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.nunify.agenda.LiveSessionFragment
import io.aida.plato.activities.nunify.exhibitors.ExhibitorFragment
import io.aida.plato.activities.polls.PollFragment
import io.aida.plato.activities.presentations.PresentationDetailFragment
import io.aida.plato.activities.workforce.WorkerJobFragment
import io.aida.plato.assessment.AssessmentFragment
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.challenges.PuzzleFragment
import io.aida.plato.lessons.LessonFragment
import io.aida.plato.models.Feature
import io.aida.plato.survey.SurveyFragment
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.IntentBuilder

/**
 * Opens single items of a feature: the intent for FeatureItemModalActivity and the item fragment
 * it shows. The whole-feature screens are built by FeatureScreenFactory.
 */
object FeatureFragmentFactory {

    /**
     * Intent for FeatureItemModalActivity with feature_id and item_id. forceType, when given,
     * selects the item screen instead of the feature's own type.
     */
    fun createIntent(ctx: Context, level: Level, featureId: String?, itemId: String?, forceType: String? = null): Intent {
        val intent = Intent(ctx, FeatureItemModalActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.putLevel(level)
        builder.putString("feature_id", featureId)
        builder.putString("item_id", itemId)
        // Without a forceType the extra is left out entirely rather than stored as null.
        if (forceType != null) {
            builder.putString("force_feature_type", forceType)
        }
        builder.build()
        return intent
    }

    object Intents {

        fun intentFor(ctx: Context, level: Level, featureId: String?, itemId: String?): Intent {
            // Leaves forceType null, so the item screen follows the feature's own type.
            return createIntent(ctx, level, featureId, itemId)
        }

        fun createItemIntent(ctx: Context, level: Level, featureId: String?, itemId: String?, forceType: String?): Intent {
            return createIntent(ctx, level, featureId, itemId, forceType)
        }

        /**
         * The item screen for the feature type (or forceType), with level, feature_id, item_id and
         * feature_type as arguments. Null for types that have no item screen.
         */
        fun createItemFragment(ctx: Context, level: Level, feature: Feature, itemId: String, forceType: String?): LoadingRetryFragment? {
            // A non-null forceType wins even if it names a type with no item screen. In that case
            // the method returns null.
            val type = forceType ?: feature.featureType
            // Matching is by exact, case-sensitive string equality. Agenda reads the event-home
            // flag at call time to pick between the two session fragments.
            val fragment: LoadingRetryFragment = when (type) {
                "Blogs" -> BlogPostFragment()
                "EventCalendar" -> EventDetailFragment()
                "Polls" -> PollFragment()
                "Presentations" -> PresentationDetailFragment()
                "LearningModule" -> LessonFragment()
                "Assessments" -> AssessmentFragment()
                "Puzzle" -> PuzzleFragment()
                "Surveys" -> SurveyFragment()
                "Exhibitors" -> ExhibitorFragment()
                "Agenda" -> if (AppConfig.isEventHomeEnabled) LiveSessionFragment() else SessionDetailFragment()
                "Workforce" -> WorkerJobFragment()
                else -> return null
            }
            // A fresh Bundle on each call, so no two item fragments share arguments.
            val arguments = Bundle()
            ArgumentsHelper.putLevel(arguments, level)
            arguments.putString("feature_id", feature.id)
            arguments.putString("item_id", itemId)
            // Holds the resolved type, so a fragment opened with forceType sees the forced type
            // rather than feature.featureType.
            arguments.putString("feature_type", type)
            fragment.arguments = arguments
            return fragment
        }
    }
}
