package io.aida.plato.assessment

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.AnswerOption
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentSubmission
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.AssessmentRepository
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import java.util.Arrays

/**
 * The options of one assessment question. Open-text questions take several options (check icons),
 * rating questions one (radio icons), and multiple-choice questions one picture option. A tap
 * stores the choice in the locally saved answers of the assessment; closed or completed
 * assessments are read-only. Once a closed assessment shows correct answers, those options are
 * marked.
 */
class OptionsAdapter(
        private val context: Context,
        private val level: Level,
        private val featureId: String,
        private val assessment: Assessment,
        private val question: SurveyQuestion
) : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val styler = ColorTheme(context, level)
    private val store = AssessmentRepository(context, featureId, level)
    private val checkedBitmap: Bitmap? = ImageUtils.tintedBitmap(context, R.drawable.poll_checked, styler.linkColor())
    private val uncheckedBitmap: Bitmap? = ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, styler.linkColor())
    private val checkedRadioBitmap: Bitmap? = ImageUtils.tintedBitmap(context, R.drawable.checked_radio, styler.linkColor())
    private val uncheckedRadioBitmap: Bitmap? = ImageUtils.tintedBitmap(context, R.drawable.unchecked_radio, styler.linkColor())

    private fun loadAnswers(): AssessmentSubmission? = store.getOrCreateItem(assessment.identity)

    private fun selectedIds(): List<String> {
        if (!LoginGuard.isLoggedIn(context, level)) {
            return emptyList()
        }
        return loadAnswers()?.findAnswer(question.id)?.options ?: emptyList()
    }

    private fun isReadOnly(answers: AssessmentSubmission?): Boolean = assessment.isClosed || answers == null || answers.isComplete

    private fun showsCorrectAnswers(): Boolean = assessment.isClosed && assessment.showCorrectAnswers == true

    override fun getItemCount(): Int = question.options.size

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = question.options[position]
        holder.option = option
        holder.card.visibility = View.VISIBLE
        holder.imageOption.visibility = View.GONE
        holder.divider.visibility = if (position == 0) View.GONE else View.VISIBLE
        holder.title.text = option.option

        val selected = selectedIds().contains(option.id)
        if (question.isMultipleChoice) {
            holder.divider.visibility = View.GONE
            holder.card.visibility = View.GONE
            holder.imageOption.visibility = View.VISIBLE
            Picasso.get().load(option.imageUrl).into(holder.optionImage)
            if (selected) {
                styler.applyCardBackground(holder.imageOption)
            } else {
                styler.applyPrimaryCard(holder.imageOption)
            }
        } else if (question.isOpenText) {
            holder.statusIcon.setImageBitmap(if (selected) checkedBitmap else uncheckedBitmap)
        } else {
            holder.statusIcon.setImageBitmap(if (selected) checkedRadioBitmap else uncheckedRadioBitmap)
        }

        if (showsCorrectAnswers() && option.isCorrectAnswer) {
            holder.title.setTextColor(styler.greenColor())
        } else {
            styler.setTextsColor(Arrays.asList(holder.title), styler.titleColor())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return OptionViewHolder(inflater.inflate(R.layout.survey_option_card, parent, false))
    }

    inner class OptionViewHolder(itemView: View) : ViewHolderBase(itemView) {
        var option: AnswerOption? = null
        val title: TextView = itemView.findViewById(R.id.title)
        val statusIcon: ImageView = itemView.findViewById(R.id.status)
        val divider: View = itemView.findViewById(R.id.divider)
        val card: RelativeLayout = itemView.findViewById(R.id.card)
        val imageOption: View = itemView.findViewById(R.id.image_option)
        val optionImage: ImageView = itemView.findViewById(R.id.image)

        init {
            itemView.setOnClickListener {
                val chosen = option
                if (chosen != null) {
                    LoginGuard.requireLogin(context, level, object : Action {
                        override fun execute() {
                            saveChoice(chosen)
                        }
                    })
                }
            }
            divider.setBackgroundColor(styler.linkColor())
            divider.alpha = 0.1f
            styleViews()
        }

        private fun styleViews() {
            styler.styleCard(card, Arrays.asList(title), ArrayList())
        }
    }

    /**
     * Open-text questions toggle the option in the question's answer; the other types replace the
     * answer with this option. The record keeps its assessment id and start time.
     */
    private fun saveChoice(option: AnswerOption) {
        val answers = loadAnswers()
        if (isReadOnly(answers)) {
            return
        }
        val assessmentAnswers = answers!!.assessmentAnswers
        val ids = ArrayList<String>()
        if (question.isOpenText) {
            ids.addAll(answers.findAnswer(question.id).options)
            if (!ids.remove(option.id)) {
                ids.add(option.id)
            }
        } else {
            ids.add(option.id)
        }
        if (ids.isEmpty()) {
            assessmentAnswers.remove(question.id)
        } else {
            val idArray = JsonArrayBuilder()
            for (id in ids) {
                idArray.add(id)
            }
            assessmentAnswers.put(question.id, JsonBuilder()
                    .putString("answer_text", "")
                    .putArray("options", idArray.build())
                    .build())
        }
        val record = JsonBuilder()
        record.put("assessment_id", assessment.identity)
        record.put("start_time", answers.startTime)
        record.putObject("assessment_answers", assessmentAnswers)
        store.saveLocal(AssessmentSubmission(record.build()))
        notifyDataSetChanged()
    }
}
