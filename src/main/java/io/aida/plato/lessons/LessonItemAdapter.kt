/*
 * Binds LessonItem rows from the list handed to ComparableListAdapter. Each holder's click
 * listener is set once in init and reads the item that bind last stored, so a recycled holder
 * opens whatever it currently shows. On each bind, completion for assessments and surveys is
 * looked up in their repositories. A click builds its intent through FeatureFragmentFactory from
 * the feature id and a fixed section name per item kind.
 */
package io.aida.plato.lessons

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FeatureFragmentFactory
import io.aida.plato.components.lists.ComparableListAdapter
import io.aida.plato.models.LessonItem
import io.aida.plato.organization.R
import io.aida.plato.repository2.AssessmentRepository
import io.aida.plato.repository2.SurveyResultRepository
import io.aida.plato.util.LoginGuard

/**
 * The items of one lesson: assessments, surveys and presentations, in the lesson's order. Each row
 * shows the item's title and, for assessments and surveys, whether it is completed; a tap opens the
 * item inside the lesson's feature (an assessment only for a signed-in user, else the sign-in screen).
 */
class LessonItemAdapter(
        private val context: Context,
        private val level: Level,
        private val featureId: String,
        lessonItems: List<LessonItem>
) : ComparableListAdapter<LessonItem, LessonItemAdapter.LessonItemViewHolder>(lessonItems) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ColorTheme(context, level)
    /**
     * Supplies the localised completed and in-progress labels for this level.
     */
    private val strings = LocalizedStringProvider(context, level)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonItemViewHolder {
        return LessonItemViewHolder(inflater.inflate(R.layout.lesson_item, parent, false))
    }

    override fun onBindViewHolder(holder: LessonItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class LessonItemViewHolder(itemView: View) : ViewHolderBase(itemView) {
        private val container: View = itemView.findViewById(R.id.container)
        private val coverImage: CoverImageView = itemView.findViewById(R.id.cover_image)
        private val titleCard: RelativeLayout = itemView.findViewById(R.id.title_card)
        private val titleText: TextView = itemView.findViewById(R.id.title)
        private val descriptionText: TextView = itemView.findViewById(R.id.description)
        private val statusText: TextView = itemView.findViewById(R.id.status)
        /**
         * Set by bind; before the first bind it is null and a click does nothing.
         */
        private var item: LessonItem? = null

        init {
            // The layout's cover image is never used for lesson items.
            coverImage.visibility = View.GONE
            // The title and status texts are styled twice, first with the container card and then
            // with the title card, which runs last.
            styler.styleCard(container, listOf(titleText, descriptionText, statusText), ArrayList())
            styler.styleCard(titleCard, listOf(titleText, statusText), ArrayList())
            itemView.setOnClickListener {
                val lessonItem = item ?: return@setOnClickListener
                // The checks run in this order, so an item flagged as more than one kind takes the
                // first matching branch. An item of no known kind yields no intent, and the click
                // is ignored.
                val intent = when {
                    lessonItem.isAssessment -> FeatureFragmentFactory.createIntent(context, level, featureId, lessonItem.assessment.identity, "Assessments")
                    lessonItem.isSurvey -> FeatureFragmentFactory.createIntent(context, level, featureId, lessonItem.survey.identity, "Surveys")
                    // Presentations are opened by id2 rather than by identity.
                    lessonItem.isPresentation -> FeatureFragmentFactory.createIntent(context, level, featureId, lessonItem.presentation.id2, "Presentations")
                    else -> null
                }
                if (intent != null) {
                    // an assessment, as in the assessments list (AssessmentViewHolder), only for a signed-in user
                    if (lessonItem.isAssessment) LoginGuard.requireLogin(context, level) { context.startActivity(intent) }
                    else context.startActivity(intent)
                }
            }
        }

        fun bind(lessonItem: LessonItem) {
            item = lessonItem
            // Holders are recycled, so description and status are hidden first, and only the
            // branch for this kind shows them again.
            descriptionText.visibility = View.GONE
            statusText.visibility = View.GONE
            when {
                lessonItem.isAssessment -> {
                    titleText.text = lessonItem.assessment.title
                    // A new repository is made on every bind; a null answer set, or one that is
                    // not complete, shows as in progress.
                    val answers = AssessmentRepository(context, featureId, level).getOrCreateItem(lessonItem.assessment.identity)
                    showStatus(answers?.isComplete == true)
                }
                lessonItem.isSurvey -> {
                    titleText.text = lessonItem.survey.title
                    val result = SurveyResultRepository(context, featureId, level).getItem(lessonItem.survey.identity)
                    // A null result and an incomplete one both count as in progress.
                    showStatus(result?.complete == true)
                }
                lessonItem.isPresentation -> {
                    titleText.text = lessonItem.presentation.slideshow.title
                    descriptionText.text = lessonItem.presentation.slideshow.description
                    descriptionText.visibility = View.VISIBLE
                }
                else -> titleText.text = ""
            }
        }

        /**
         * Only assessments and surveys call this; presentations never show a status.
         */
        private fun showStatus(completed: Boolean) {
            statusText.visibility = View.VISIBLE
            statusText.text = if (completed) strings.getString("lesson.labels.completed") else strings.getString("lesson.labels.in_progress")
        }
    }
}
