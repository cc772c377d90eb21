/*
 * The base FilterableListAdapter holds the surveys, and onBindViewHolder takes each row from
 * getVisibleItems. Each holder looks up the stored result for its survey to pick a status label. A
 * holder remembers the survey it last bound, so the one click listener set at creation opens
 * whichever survey the row shows now.
 */
package io.aida.plato.survey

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
import io.aida.plato.components.lists.AdapterListener
import io.aida.plato.components.lists.FilterableListAdapter
import io.aida.plato.models.SurveyList
import io.aida.plato.models.Survey
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.SurveyResultRepository

/**
 * The surveys of a feature, filtered by the search text. Each row shows the title and whether the
 * survey is completed or closed; a tap opens the survey.
 */
class SurveyAdapter(
        private val context: Context,
        surveys: SurveyList,
        listener: AdapterListener,
        layout: View,
        private val level: Level,
        private val featureId: String
) : FilterableListAdapter<Survey, SurveyAdapter.SurveyViewHolder>(context, level, surveys, listener, layout) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ColorTheme(context, level)
    private val strings = LocalizedStringProvider(context, level)
    /**
     * The results are read on every bind, so a row's status reflects the stored result at bind
     * time, not at the time the adapter was built.
     */
    private val results = SurveyResultRepository(context, featureId, level)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
        return SurveyViewHolder(inflater.inflate(R.layout.lesson_item, parent, false))
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        // Positions index getVisibleItems() rather than the list passed to the constructor.
        holder.bind(getVisibleItems()[position])
    }

    inner class SurveyViewHolder(view: View) : ViewHolderBase(view) {
        private val container: View = itemView.findViewById(R.id.container)
        private val coverImage: CoverImageView = itemView.findViewById(R.id.cover_image)
        private val titleCard: RelativeLayout = itemView.findViewById(R.id.title_card)
        private val titleText: TextView = itemView.findViewById(R.id.title)
        private val descriptionText: TextView = itemView.findViewById(R.id.description)
        private val statusText: TextView = itemView.findViewById(R.id.status)
        private var survey: Survey? = null

        /**
         * The lesson row layout is reused: its cover image and description are hidden once per
         * holder, and both cards get the same title and status styling.
         */
        init {
            coverImage.visibility = View.GONE
            descriptionText.visibility = View.GONE
            styler.styleCard(container, listOf(titleText, statusText), ArrayList())
            styler.styleCard(titleCard, listOf(titleText, statusText), ArrayList())
            itemView.setOnClickListener {
                // A tap before the first bind finds survey null and does nothing.
                val current = survey ?: return@setOnClickListener
                context.startActivity(FeatureFragmentFactory.createIntent(context, level, featureId, current.identity))
            }
        }

        fun bind(survey: Survey) {
            this.survey = survey
            titleText.text = survey.title
            // A missing result counts as not completed, and so does a complete flag that is false
            // or null.
            val completed = results.getItem(survey.identity)?.complete == true
            statusText.visibility = View.VISIBLE
            // Completed takes priority over closed, so a closed survey the user finished shows the
            // completed label. Any other survey shows closed or in progress.
            statusText.text = when {
                completed -> strings.getString("lesson.labels.completed")
                survey.isClosed -> strings.getString("lesson.labels.closed")
                else -> strings.getString("lesson.labels.in_progress")
            }
        }
    }
}
