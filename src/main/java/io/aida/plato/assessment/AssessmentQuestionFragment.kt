/*
 * Shows one question of an assessment and saves the user's typed answer into a locally stored
 * submission. onCreate rebuilds the assessment from a JSON string in the arguments and picks the
 * question by id. initViews binds the views, renderQuestion fills them and sets up either a text
 * box or an options list, and refresh applies theme colors. submitAnswers reads the current
 * submission, changes only this question's entry and saves it again. Every lateinit view must be
 * bound by initViews before renderQuestion, initData or refresh runs.
 */
package io.aida.plato.assessment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentSubmission
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.AssessmentRepository
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.hasText
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Arrays

class AssessmentQuestionFragment : StarterFragment() {
    private var featureId:String? = null
    /**
     * Parsed from the "assessment" argument, so each fragment works on its own parsed object.
     */
    private lateinit var assessment:Assessment
    private lateinit var question:SurveyQuestion
    /**
     * Zero-based index of the question; renderQuestion adds one for display.
     */
    private var position:Int = 0
    /**
     * Used only for saving; reads go through loadAnswers, which builds a new repository each time.
     */
    private lateinit var answerService:AssessmentRepository
    private lateinit var optionsAdapter:OptionsAdapter

    private lateinit var questionView:TextView
    private lateinit var questionNumberView:TextView
    private lateinit var questionTypeView:TextView
    private lateinit var helpView:ImageView
    private lateinit var contentImageView:AspectImageView
    private lateinit var optionsView:RecyclerView

    private lateinit var questionContainer:LinearLayout
    private lateinit var optionsContainer:LinearLayout
    private lateinit var answerEditText:EditText
    private lateinit var questionTypeContainer:RelativeLayout

    private lateinit var correctAnswerBadge:RelativeLayout
    private lateinit var correctAnswerContainer:RelativeLayout
    private lateinit var correctAnswerLabel:TextView
    private lateinit var correctAnswerView:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments, and the "assessment" and "question_id" entries must be present, or
        // the non-null assertions throw.
        val args = arguments!!
         featureId = args.getString("feature_id")
        assessment = Assessment(JsonParser.parseObject(args.getString("assessment")!!))
        val questionId = args.getString("question_id")!!
        position = args.getInt("position")
        question = assessment.questions.findById(questionId)
        answerService = AssessmentRepository(requireActivity(), featureId!!, level)
    }


    /**
     * Builds a repository with the same feature id and level and returns its getOrCreateItem
     * result for this assessment's identity. The result is nullable, but initData and
     * submitAnswers assert it is non-null.
     */
    private fun loadAnswers():AssessmentSubmission?{
        return  AssessmentRepository(requireActivity(), featureId!!, level).getOrCreateItem(assessment.identity)
    }

    private fun renderQuestion(){
        correctAnswerContainer.visibility = View.GONE
        // For example, position 0 with a questionCount of 10 shows "1 of 10".
        questionNumberView.text = "${(position+1).toString()} of ${assessment.questionCount}"
        correctAnswerLabel.text = localiser.translate("assessment.labels.correct_answer")

        // Starts as a single-column list; only multiple-choice questions switch to a grid.
        var layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)

        if(question.isMultipleChoice){
            // For example, 3 options give a three-column grid and 5 options give two columns.
            if(question.options.size <= 3){
                layoutManager = androidx.recyclerview.widget.GridLayoutManager(activity, 3)
            }else{
                layoutManager = androidx.recyclerview.widget.GridLayoutManager(activity, 2)
            }
        }

        if(question.imageUrl.hasText()){
            contentImageView.visibility = View.VISIBLE
            Picasso.get().load(question.imageUrl).into(contentImageView)
        }else{
            contentImageView.visibility = View.GONE
        }

        questionView.text = question.questionText

        if(question.imageUrl.hasText()){
            contentImageView.visibility = View.VISIBLE
            Picasso.get().load(question.imageUrl).into(contentImageView)
        }else{
            contentImageView.visibility = View.GONE
        }

        // Single-choice questions use the free-text box. The correct answer, the key of the first
        // option, appears only when the assessment is closed and showCorrectAnswers is true.
        if(question.isSingleChoice) {
            answerEditText.visibility = View.VISIBLE
            optionsView.visibility = View.GONE

            questionTypeView.text = localiser.translate("assessment.labels.text")

            if(assessment.isClosed){
                if(assessment.showCorrectAnswers!!){
                    correctAnswerContainer.visibility = View.VISIBLE
                    correctAnswerView.text = question.options[0].key.toString()
                }
            }
        } else {
            // The type label is set only for rating and open-text questions; any other type keeps
            // the label's existing text.
            if(question.isRating){
                questionTypeView.text = localiser.translate("assessment.labels.single_select")
            }else if(question.isOpenText){
                questionTypeView.text = localiser.translate("assessment.labels.multi_select")
            }
            answerEditText.visibility = View.GONE

            // Builds a new adapter on every render and hands it to wrapAdapter from the base
            // class.
            optionsAdapter = OptionsAdapter(requireActivity(), level, featureId!!, assessment, question)
            optionsView.visibility = View.VISIBLE
            optionsView.layoutManager = layoutManager
            optionsView.setHasFixedSize(true)
            optionsView.adapter = wrapAdapter(optionsAdapter)
        }

        // Restores saved text only for logged-in users and only when it is non-empty, so an empty
        // stored answer leaves the box unchanged.
        if(LoginGuard.isLoggedIn(activity, level)) {
            val answers = loadAnswers()
            answers?.let {
                val answerText = answers.findAnswer(question.id).getAnswerText()

                if (answerText.hasText()) {
                    answerEditText.setText(answerText)
                }
            }
        }
    }

    /**
     * Renders first, then hides the progress indicator.
     */
    override fun initViews2() {
        renderQuestion()
        fadeOutProgress()
    }

    /**
     * Returns false on every path. The save runs only when the view is ready and runs inside the
     * LoginGuard callback for a logged-in user.
     */
    fun submitAnswers(): Boolean {
        if (isViewReady()) {
            LoginGuard.ifLoggedIn(activity, level, object: Action{
                override fun execute() {
                    val answers = loadAnswers()
                    val assessment = assessment

                    // Nothing is saved once the assessment is closed or the submission is
                    // complete.
                    if(assessment.isClosed) return
                    if(answers!!.isComplete) return

                    // Answers to other questions in this object are carried into the new
                    // submission unchanged.
                    var answerObj = answers.assessmentAnswers

                    // Only single-choice answers are written here. Blank text removes this
                    // question's entry instead of storing an empty answer.
                    if(question.isSingleChoice){
                        try {
                            if(answerEditText.text.toString().hasText()) {
                                // For example, typing "Paris" stores
                                // {"answer_text":"Paris","options":[]} under the question id.
                                val answerTextObj = JsonBuilder()
                                answerTextObj.put("answer_text", answerEditText.text.toString())
                                answerTextObj.putArray("options", JSONArray())
                                answerObj.put(question.id, answerTextObj.build())
                            }else{
                                if(answerObj.has(question.id)){
                                    answerObj.remove(question.id)
                                }
                            }
                        } catch (e: JSONException) {
                            // Rethrows JSON errors unchecked, so the callback fails instead of
                            // saving a partial submission.
                            throw RuntimeException(e)
                        }
                    }

                    // Rebuilds the submission with the existing start_time, so re-saving keeps the
                    // original start.
                    var submission = JsonBuilder()
                    submission.put("assessment_id", assessment.identity)
                    submission.put("start_time", answers.startTime)
                    submission.putObject("assessment_answers", answerObj)

                    // Saves only through saveLocal; this method makes no other call with the
                    // submission.
                    answerService.saveLocal(AssessmentSubmission(submission.build()))

                }
            })
        }
        return false
    }

    /**
     * Disables the text box for closed assessments or completed submissions; the options list is
     * not touched here.
     */
    override fun initData() {
        val answers = loadAnswers()

        if(assessment.isClosed || answers!!.isComplete){
            answerEditText.isEnabled = false
        }
    }

    /**
     * Looks up every view from the assessment_question layout; later methods read these fields and
     * fail if this has not run.
     */
    override fun initViews() {
        questionView = requireView().findViewById(R.id.question)
        questionNumberView = requireView().findViewById(R.id.question_number)
        questionTypeView = requireView().findViewById(R.id.question_type)
        helpView = requireView().findViewById(R.id.help)
        contentImageView = requireView().findViewById(R.id.content_image)
        optionsView = requireView().findViewById(R.id.options)
        questionContainer = requireView().findViewById(R.id.question_container)
        optionsContainer = requireView().findViewById(R.id .options_container)
        answerEditText = requireView().findViewById(R.id.answer_edit)
        questionTypeContainer = requireView().findViewById(R.id.question_type_container)

        correctAnswerBadge = requireView().findViewById(R.id.correct_answer_badge)
        correctAnswerContainer = requireView().findViewById(R.id.correct_answer_container)
        correctAnswerLabel = requireView().findViewById(R.id.correct_answer_label)
        correctAnswerView = requireView().findViewById(R.id.correct_answer)
    }

    override fun refresh() {
        // Styles the whole card, then the question texts, the answer box, the help icon and the
        // type label.
        themer.styleGradientCard(requireView()!!)
        themer.styleCardAll(questionContainer, Arrays.asList<TextView>(questionView, questionNumberView, correctAnswerView), ArrayList())

        questionTypeContainer.setBackgroundColor(themer.clearColor())
        themer.applyBackgroundTexts(Arrays.asList<TextView>(answerEditText))
        helpView.setImageBitmap(ImageUtils.tintBitmap(requireActivity(), R.drawable.help, themer.linkColor()))
        themer.styleCardWithText(requireView()!!, Arrays.asList<TextView>(questionTypeView), ArrayList())

        // The correct-answer badge uses the theme's green with white label text.
        correctAnswerBadge.setBackgroundColor(themer.greenColor())
        correctAnswerLabel.setTextColor(themer.whiteColor())
    }

    /**
     * Has an empty body.
     */
    fun reloadData() {}

    override fun getLayoutResId(): Int {
        return R.layout.assessment_question
    }
}
