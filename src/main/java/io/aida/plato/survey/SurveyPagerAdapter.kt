/*
 * Pages are created on demand through getItem. instantiateItem records each page that implements
 * QuestionPage by its position, and destroyItem drops it, so the pages map holds only the pages
 * currently attached to the pager.
 */
package io.aida.plato.survey

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import io.aida.plato.Level
import io.aida.plato.models.Survey

/**
 * One SurveyQuestionFragment per question of the survey, in question-bank order. getPage gives
 * the page currently held for a position, or null when it has not been created.
 */
class SurveyPagerAdapter(
        fragmentManager: FragmentManager,
        private val level: Level,
        private val featureId: String?,
        private val survey: Survey
) : FragmentStatePagerAdapter(fragmentManager) {

    private val pages = HashMap<Int, QuestionPage>()

    override fun getCount(): Int = survey.questions.size

    override fun getItem(position: Int): Fragment {
        val fragment = SurveyQuestionFragment()
        val args = Bundle()
        // Every fragment receives the level, the survey, the question id and its position in its
        // arguments. The survey is passed whole, in its toString form.
        args.putString("level", level.toJson())
        args.putString("feature_id", featureId)
        args.putString("survey", survey.toString())
        args.putString("question_id", survey.questions[position].id)
        args.putInt("position", position)
        fragment.arguments = args
        fragment.loadContent()
        return fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super returns the fragment already held for this position if there is one, otherwise it
        // returns one from getItem. Registering the page here covers both cases.
        val item = super.instantiateItem(container, position)
        if (item is QuestionPage) {
            pages[position] = item
        }
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        pages.remove(position)
        super.destroyItem(container, position, item)
    }

    fun getPage(position: Int): QuestionPage? = pages[position]
}
