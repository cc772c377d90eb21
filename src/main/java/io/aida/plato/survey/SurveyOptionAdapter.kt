/*
 * Shows the answer options of one survey question in a RecyclerView list and records taps on them.
 * When the survey allows anonymous answers, picks are kept only in the adapter's in-memory map and
 * announced over EventBus; otherwise a tap goes through LoginGuard, and its callback rewrites the
 * stored SurveyResponse JSON through SurveyResultRepository.saveLocal. Binding reads the same
 * state back: isOptionSelected asks resolveSelectedIds, which chooses the map or the stored
 * response by the same anonymous flag. Each change ends in notifyDataSetChanged, so every row is
 * redrawn from that state. Open-text questions act as multi-select toggles, while rating and
 * multiple-choice questions keep one option.
 */
package io.aida.plato.survey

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
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.AnswerOption
import io.aida.plato.models.Survey
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.models.SurveyResponse
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.SurveyResultRepository
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import org.json.JSONException
import java.util.Arrays

/**
 * Each adapter serves one question of one survey; featureId and level select the repository and
 * the colour theme.
 */
class SurveyOptionAdapter(
    private val context: Context,
    private val level: Level,
    private val featureId: String,
    private val survey: Survey,
    private val question: SurveyQuestion
) : RecyclerView.Adapter<SurveyOptionAdapter.OptionViewHolder>() {

    // Option ids chosen per question id while answering anonymously
    private val selectedOptions = HashMap<String, ArrayList<String>>()
    private val inflater = LayoutInflater.from(context)
    private val styler = ColorTheme(context, level)
    private val store: SurveyResultRepository
    /**
     * Status icons are tinted with the theme's link colour once here, so binding only swaps ready
     * bitmaps.
     */
    private val pollCheckedBitmap: Bitmap?
    private val pollUncheckedBitmap: Bitmap?
    private val checkedRadioBitmap: Bitmap?
    private val uncheckedRadioBitmap: Bitmap?

    init {
        store = SurveyResultRepository(context, featureId, level)
        pollCheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_checked, styler.linkColor())
        pollUncheckedBitmap = ImageUtils.tintedBitmap(context, R.drawable.poll_unchecked, styler.linkColor())
        checkedRadioBitmap = ImageUtils.tintedBitmap(context, R.drawable.checked_radio, styler.linkColor())
        uncheckedRadioBitmap = ImageUtils.tintedBitmap(context, R.drawable.unchecked_radio, styler.linkColor())
    }

    /**
     * An option counts as selected only when the user is logged in or the survey is anonymous, and
     * its id is among the ids from resolveSelectedIds; otherwise every row shows as unselected.
     */
    private fun isOptionSelected(option: AnswerOption): Boolean {
        if (LoginGuard.isLoggedIn(context, level) || survey.isAllowAnonymous) {
            val response = loadResponse()
            if (response != null) {
                for (optionId in resolveSelectedIds(response)) {
                    if (option.id == optionId) return true
                }
            }
        }
        return false
    }

    /**
     * The anonymous flag picks the source: the in-memory map, where an untapped question yields an
     * empty list, or the stored answer for this question, which needs a non-null response.
     */
    private fun resolveSelectedIds(response: SurveyResponse?): List<String> {
        return if (survey.isAllowAnonymous) {
            selectedOptions[question.id] ?: ArrayList()
        } else {
            response!!.getAnswerFor(question.id).optionIds
        }
    }

    /**
     * Anonymous surveys get a response from SurveyResponse.forSurvey; others read whatever the
     * repository holds for the survey identity, which may be null.
     */
    private fun loadResponse(): SurveyResponse? {
        return if (survey.isAllowAnonymous) {
            SurveyResponse.forSurvey(survey.identity)
        } else {
            SurveyResultRepository(context, featureId, level).getItem(survey.identity)
        }
    }

    override fun getItemCount(): Int {
        return question.questionBankOptions.size
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.card.visibility = View.VISIBLE
        holder.imageOption.visibility = View.GONE
        val option = question.questionBankOptions[position]
        // The first row has no divider above it.
        if (position == 0) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }
        holder.title.text = option.option
        holder.option = option

        // Open-text options use checkbox-style poll icons, matching the toggle behaviour in the
        // click handlers.
        if (question.isOpenText) {
            holder.statusIcon.setImageBitmap(pollUncheckedBitmap)

            if (isOptionSelected(option)) {
                holder.statusIcon.setImageBitmap(pollCheckedBitmap)
            } else {
                holder.statusIcon.setImageBitmap(pollUncheckedBitmap)
            }
        } else if (question.isRating) {
            // Rating options use radio icons, since a tap keeps only one option.
            holder.statusIcon.setImageBitmap(uncheckedRadioBitmap)

            if (isOptionSelected(option)) {
                holder.statusIcon.setImageBitmap(checkedRadioBitmap)
            } else {
                holder.statusIcon.setImageBitmap(uncheckedRadioBitmap)
            }
        } else if (question.isMultipleChoice) {
            // Multiple-choice rows swap the text card for an image tile, and the tile's background
            // style marks the selection.
            holder.divider.visibility = View.GONE
            holder.card.visibility = View.GONE
            holder.imageOption.visibility = View.VISIBLE
            Picasso.get().load(option.imageUrl).into(holder.optionImage)

            if (isOptionSelected(option)) {
                styler.applyCardBackground(holder.imageOption)
            } else {
                styler.applyPrimaryCard(holder.imageOption)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): OptionViewHolder {
        val view = inflater.inflate(R.layout.survey_option_card, parent, false)
        return OptionViewHolder(view)
    }

    /**
     * The option field is set in onBindViewHolder, and the click code and SingleAnswerList
     * dereference it, so a tap is expected only after the row is bound.
     */
    inner class OptionViewHolder(itemView: View) : ViewHolderBase(itemView) {
        var option: AnswerOption? = null
        val title: TextView = itemView.findViewById<View>(com.facebook.R.id.title) as TextView
        val statusIcon: ImageView = itemView.findViewById<View>(R.id.status) as ImageView
        val divider: View = itemView.findViewById(R.id.divider)
        val card: RelativeLayout = itemView.findViewById<View>(R.id.card) as RelativeLayout
        val imageOption: View = itemView.findViewById(R.id.image_option)
        val optionImage: ImageView = itemView.findViewById(com.facebook.R.id.image)

        init {
            itemView.setOnClickListener(OptionClickListener())
            applyStyles()
        }

        /**
         * Runs once per holder at creation; per-row selection styling is left to binding.
         */
        fun applyStyles() {
            statusIcon.alpha = 1.0f
            val textViewList = Arrays.asList(title)
            styler.styleCardAll(card, textViewList, ArrayList<ImageView>())
            styler.styleCardAll(
                imageOption,
                ArrayList<TextView>(),
                ArrayList<ImageView>()
            )
            divider.setBackgroundColor(styler.linkColor())
            // The divider keeps the link colour but at 10% opacity.
            divider.alpha = 0.1f

        }

        // Selection holding only the option of this row
        private inner class SingleAnswerList : ArrayList<String>() {
            /**
             * Captures the id of the option bound at the moment of the tap.
             */
            init {
                add(option!!.id)
            }

        }

        private inner class OptionClickListener : View.OnClickListener {

            override fun onClick(view: View) {
                // Anonymous path: a closed survey ignores taps, and nothing is written to the
                // repository.
                if (survey.isAllowAnonymous) {
                    if (survey.isClosed) {
                        return
                    }

                    // Subscribers receive the answered ids and whether this option ends the survey
                    // before the local selection changes.
                    EventBus.getDefault().post(AnswerEvent(question.id, option!!.id))
                    EventBus.getDefault().post(PageChangedEvent(option!!.isEndOfSurvey))

                    if (question.isOpenText) {
                        var options = selectedOptions[question.id]

                        if (options == null) {
                            options = ArrayList()
                        }

                        // Toggle example: picks [a, b] and a tap on b leave [a], while a tap on c
                        // gives [a, b, c]. An emptied list stays in the map.
                        if (options.contains(option!!.id)) {
                            options.remove(option!!.id)
                        } else {
                            options.add(option!!.id)
                        }

                        selectedOptions[question.id] = options
                    } else {
                        // Single-answer questions replace any earlier pick with this one.
                        selectedOptions[question.id] = SingleAnswerList()
                    }

                    // All rows are rebound because a single-answer pick can clear the mark on
                    // another row.
                    notifyDataSetChanged()
                } else {
                    // Non-anonymous answers are saved only through this callback, after
                    // LoginGuard.
                    LoginGuard.requireLogin(context, level, SaveAnswerCallback())
                }
            }

            private inner class SaveAnswerCallback : Action {
                override fun onConfirm() {
                    val response = loadResponse()

                    // Returns without saving when isAvailableFor accepts the loaded response.
                    if (survey.isAvailableFor(response)) {
                        return
                    }

                    // Past this point the response is dereferenced, so the repository must hold
                    // one; its answers object is edited here and saved below.
                    val surveyAnswers = response!!.surveyAnswers

                    // Rating and multiple choice store exactly one option id with empty answer
                    // text, overwriting the question's previous answer; a JSON error here is
                    // rethrown as an unchecked exception.
                    if (question.isRating || question.isMultipleChoice) {
                        try {
                            val answer = JsonBuilder()
                                .putString("answer_text", "")
                                .putArray("options", JsonArrayBuilder()
                                    .add(option!!.id)
                                    .build())
                                .build()

                            surveyAnswers.put(question.id, answer)
                        } catch (e: JSONException) {
                            throw RuntimeException(e)
                        }

                        EventBus.getDefault().post(PageChangedEvent(option!!.isEndOfSurvey))
                    } else if (question.isOpenText) {
                        // Rebuilds the option array without the tapped id and adds the id only if
                        // it was absent.
                        val selectedOptions = resolveSelectedIds(response)
                        var isAdded = false
                        val answers = JsonArrayBuilder()

                        // Toggle option
                        for (selectedOption in selectedOptions) {
                            if (selectedOption == option!!.id) {
                                isAdded = true
                            } else {
                                answers.add(selectedOption)
                            }
                        }

                        if (!isAdded) {
                            answers.add(option!!.id)
                        }
                        val arrayAnswers = answers.build()

                        // Example: stored [a] and a tap on a give an empty array, so the
                        // question's entry is removed rather than saved as an empty list.
                        if (arrayAnswers.length() == 0) {
                            surveyAnswers.remove(question.id)
                        } else {
                            val answerOption = JsonBuilder()
                                .putString("answer_text", "")
                                .putArray("options", arrayAnswers)
                                .build()

                            try {
                                surveyAnswers.put(question.id, answerOption)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                    }

                    // Build and store the updated response
                    val answers = JsonBuilder()
                        .putString("survey_id", survey.identity)
                        .putObject("survey_answers", surveyAnswers)
                        .putBoolean("is_complete", false)
                        .build()

                    // The response is saved with is_complete false; this local store is the only
                    // write in the callback.
                    store.saveLocal(SurveyResponse(answers))

                    // Posts a PostEvent that carries the survey's string form and its type name to
                    // EventBus subscribers.
                    EventBus.getDefault().post(PostEvent(survey.toString(), Survey.typeName()))
                    notifyDataSetChanged()
                }
            }
        }
    }
}
