/*
 * Binds a filterable list of lessons to cards. `FilterableListAdapter` supplies the currently
 * visible items, and each `LessonViewHolder` shows a title, an optional cover and a status line.
 * The status is worked out on every bind by asking `AssessmentRepository` about each content item
 * and `SurveyResultRepository` about each survey. Tapping a card starts the feature's activity for
 * that lesson's identity.
 */
package io.aida.plato.lessons

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FeatureFragmentFactory
import io.aida.plato.components.lists.AdapterListener
import io.aida.plato.components.lists.FilterableListAdapter
import io.aida.plato.models.LessonList
import io.aida.plato.models.Lesson
import io.aida.plato.organization.R
import io.aida.plato.repository2.AssessmentRepository
import io.aida.plato.repository2.SurveyResultRepository
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.util.ImageUtils
import org.ocpsoft.prettytime.PrettyTime
import java.util.ArrayList
import java.util.Arrays

class LessonsAdapter(private val context: Context, lessons: LessonList, listener: AdapterListener, layout: View, private val level: Level, private val featureId: String)
    : FilterableListAdapter<Lesson, LessonsAdapter.LessonViewHolder>(context, level, lessons, listener, layout) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler: ColorTheme = ColorTheme(context, level)
    protected val strings: LocalizedStringProvider

    /**
     * Tints the like, comments and filled-like drawables with the accent colour once, when the
     * adapter is built.
     */
    init {
        val formatter = PrettyTime().setLocale(AppConfig.resolveLocale(context, level))
        ImageUtils.applyTint(context, R.drawable.like, styler.accentColor())
        ImageUtils.applyTint(context, R.drawable.comments, styler.accentColor())
        ImageUtils.applyTint(context, R.drawable.like_filled, styler.accentColor())
        strings = LocalizedStringProvider(context, level)
    }

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        // `position` indexes the filtered visible items, not the full `LessonList`.
        holder.bindLesson(getVisibleItems()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonViewHolder {
        return LessonViewHolder(inflater.inflate(R.layout.lesson_item, parent, false))
    }

    inner class LessonViewHolder : ViewHolderBase {

        private val coverImage: CoverImageView = itemView.findViewById(R.id.cover_image)
        private val container = itemView.findViewById<View>(com.karumi.dexter.R.id.container)
        private val titleCard = itemView.findViewById<RelativeLayout>(R.id.title_card)
        private val titleText = itemView.findViewById<TextView>(com.facebook.R.id.title)
        private val statusText = itemView.findViewById<TextView>(R.id.status)
        private val descriptionText = itemView.findViewById<TextView>(R.id.description)

        /**
         * Goes from the overlay colour at the bottom to transparent at the top, so white title
         * text stays readable over a cover. Each holder owns its own drawable.
         */
        private val background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(styler.overlayColor(), styler.transparentColor()))


        /**
         * Set by `bindLesson` and read by the click listener, so the listener always opens
         * whatever lesson the recycled holder currently shows.
         */
        lateinit var lesson: Lesson

        constructor(itemView: View) : super(itemView) {
            // The description row is hidden for every lesson card.
            descriptionText.visibility = View.GONE
            background.cornerRadius = 0f

            itemView.setOnClickListener {
                val intent = FeatureFragmentFactory.Intents.intentFor(context, level, featureId, lesson.identity)
                context.startActivity(intent)
            }

            // Sets the baseline card look; `bindLesson` then restyles the title card depending on
            // whether there is a cover.
            applyCardStyle()
        }

        fun bindLesson(lesson: Lesson) {
            this.lesson = lesson
            titleText.text = lesson.title
            // With a cover, the gradient and white text sit over the image. Without one,
            // `styleCardAll` styles the title card and both texts instead.
            if (lesson.hasCover()) {
                coverImage.visibility = View.VISIBLE
                titleCard.background = background
                titleText.setTextColor(styler.whiteColor())
                statusText.setTextColor(styler.whiteColor())
                coverImage.setCover(lesson.cover)
            } else {
                coverImage.visibility = View.GONE
                styler.styleCardAll(titleCard, listOf(titleText, statusText), ArrayList())
            }

            // The flag starts true and becomes false at the first content item whose assessment is
            // null or not complete, then stays false. For example, items that are complete,
            // incomplete, complete give false. With no content items it stays true.
            var contentItemsCompleted = true
            for (lessonContentItem in lesson.contentItems) {
                // A new repository is made for each item on every bind.
                val repository = AssessmentRepository(context, featureId, level)
                val assessment = repository.getOrCreateItem(lessonContentItem.identity)
                if (contentItemsCompleted && assessment?.isComplete == true) {

                } else {
                    contentItemsCompleted = false
                }
            }

            var surveysCompleted = true
            for (survey in lesson.surveys) {
                val repository = SurveyResultRepository(context, featureId, level)
                val result = repository.getItem(survey.identity)
                // `== true` treats a null `complete` the same as incomplete.
                if (surveysCompleted && result.complete == true) {

                } else {
                    surveysCompleted = false
                }
            }

            statusText.visibility = View.VISIBLE
            // Completed is checked before closed. A closed lesson with no content items and no
            // surveys therefore shows "completed".
            if (contentItemsCompleted && surveysCompleted) {
                statusText.text = strings.getString("lesson.labels.completed")
            } else if (lesson.isClosed) {
                statusText.text = strings.getString("lesson.labels.closed")
            } else {
                statusText.text = strings.getString("lesson.labels.in_progress")
            }


        }


        /**
         * Styles the whole container, then puts back the gradient and white text on the title
         * card.
         */
        fun applyCardStyle() {
            styler.styleCardAll(container, Arrays.asList(titleText, descriptionText, statusText), ArrayList())
            titleCard.background = background
            titleText.setTextColor(styler.whiteColor())
            statusText.setTextColor(styler.whiteColor())
        }
    }
}
