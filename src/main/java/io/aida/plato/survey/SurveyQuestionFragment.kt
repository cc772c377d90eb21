/*
 * Shows one survey question and saves the answer typed into it. onCreate reads the fragment
 * arguments into the survey, question, position and repository fields. initViews looks up the
 * views, and refreshView fills them from the question and restores any saved text. refresh applies
 * the theme. saveAnswer either rewrites the locally stored SurveyResponse or, for anonymous
 * surveys, posts an AnswerEvent. getAnswerState reads a rating choice to decide whether to jump to
 * another question or end the survey. The audioPlayer field is shared by loadAudio, releaseAudio
 * and onDestroy, so at most one player is held at a time.
 */
package io.aida.plato.survey

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.aspectviews.AspectImageTarget
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.Survey
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.models.SurveyResponse
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.SurveyResultRepository
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import nl.changer.audiowife.AudioWife as AudioPlayer
import de.greenrobot.event.EventBus

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays

import org.json.JSONArray
import org.json.JSONException

class SurveyQuestionFragment : StarterFragment(), QuestionPage {

    /**
     * View fields stay null until initViews runs, and the !! uses in refreshView, refresh and
     * saveAnswer depend on that lookup having happened first.
     */
    private var contentImage: AspectImageView? = null
    private var titleView: TextView? = null
    private var counterView: View? = null
    private var questionNumberView: TextView? = null
    private var questionTypeView: TextView? = null
    private var helpIcon: ImageView? = null
    private var optionsView: RecyclerView? = null
    private var question: SurveyQuestion? = null
    /**
     * Index of this page within the survey, taken from the "position" argument; getInt yields 0
     * when the argument is absent.
     */
    private var position = 0
    private var survey: Survey? = null
    private var answerRepository: SurveyResultRepository? = null
    private var featureId: String? = null
    private var optionsAdapter: SurveyOptionAdapter? = null
    private var answerEdit: EditText? = null
    private var questionContainer: LinearLayout? = null
    private var optionsContainer: LinearLayout? = null
    private var questionTypeContainer: RelativeLayout? = null
    private var audioPlayerContainer: LinearLayout? = null

    /**
     * Holds the only live player; loadAudio replaces it, and releaseAudio or onDestroy pause,
     * release and clear it.
     */
    private var audioPlayer: AudioPlayer? = null

    override fun getLayoutResId(): Int
        = R.layout.survey_question


    /**
     * Builds a fresh repository on each call instead of reusing answerRepository, and returns
     * whatever response is stored under the survey's identity, which may be null.
     */
    private fun loadAnswers(): SurveyResponse? {
        val resultRepository = SurveyResultRepository(requireActivity(), featureId!!, level)
        return resultRepository.getItem(survey!!.identity)
    }

    private fun refreshView() {
        // Audio starts by itself only on the page at position 0; other pages rely on loadAudio
        // being called from outside.
        if (position == 0) {
            loadAudio()
        }
        // the starting content page is not counted as a question
        questionNumberView!!.text = ((position + 1) - (if (survey!!.hasStartingContent()) 1 else 0)).toString() + " of " + survey!!.countQuestions()

        // A three-column grid is used for multiple-choice options and a vertical list otherwise;
        // the manager is only attached when the options list is shown.
        var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)

        if (question!!.isMultipleChoice) {
            layoutManager = GridLayoutManager(activity, 3)
        }

        if (StringUtils.isNotBlank(question!!.imageUrl)) {
            contentImage!!.visibility = View.VISIBLE

            // Picasso loads the image asynchronously, so the view is made visible before the
            // bitmap arrives.
            Picasso.get().load(question!!.imageUrl).into(AspectImageTarget(activity, contentImage, true))
        } else {
            contentImage!!.visibility = View.GONE
        }

        titleView!!.text = question!!.questionText

        // Single-choice questions get the free-text field and hide the options list; every other
        // type takes the options branch below. The label keys are used exactly as written.
        if (question!!.isSingleChoice) {
            answerEdit!!.visibility = View.VISIBLE
            optionsView!!.visibility = View.GONE
            questionTypeView!!.text = localiser.getString("assessment.labels.text")
        } else if (question!!.isRating) {
            questionTypeView!!.text = localiser.getString("assessment.labels.single_select")
        } else if (question!!.isOpenText) {
            questionTypeView!!.text = localiser.getString("assessment.labels.multi_select")
        }

        if (!question!!.isSingleChoice) {
            answerEdit!!.visibility = View.GONE
            // A new adapter is created on every refresh and passed through wrapAdapter before
            // being attached.
            optionsAdapter = SurveyOptionAdapter(requireActivity(), level, featureId!!, survey!!, question!!)
            optionsView!!.visibility = View.VISIBLE
            optionsView!!.layoutManager = layoutManager
            optionsView!!.setHasFixedSize(true)
            optionsView!!.adapter = wrapAdapter(optionsAdapter!!)
        }

        // Saved text is restored only for a logged-in user with a stored response; a blank saved
        // answer leaves the field as it is.
        if (LoginGuard.isLoggedIn(activity, level)) {
            val j = loadAnswers()
            if (j != null) {
                val s = j.getAnswerFor(question!!.id).text
                if (StringUtils.isNotBlank(s)) {
                    answerEdit!!.setText(s)
                }
            }
        }
    }

    override fun initData() {

    }

    override fun initViews2() {
        refreshView()
        fadeOutProgress()
    }

    /**
     * For surveys that do not allow anonymous answers, editing is disabled when the survey is
     * closed or the saved response is complete; this expects loadAnswers to find a response.
     */
    override fun onContentShown() {
        if (!survey!!.isAllowAnonymous) {
            val j = loadAnswers()

            if (survey!!.isClosed || j!!.isComplete!!) {
                answerEdit!!.isEnabled = false
            }
        }
    }

    /**
     * Plays the question's audio only if its file already exists in the feature directory;
     * otherwise nothing is set up beyond showing the container.
     */
    override fun loadAudio() {
        if (StringUtils.isNotBlank(question!!.audioUrl)) {
            audioPlayerContainer!!.visibility = View.VISIBLE

            val newPlayer = AudioPlayer()

            val file: File
            try {
                file = File(FileUtils.featureDirectory(activity!!, level, featureId!!), question!!.audioFileName!!)
            } catch (ie: IOException) {
                // The IOException from resolving the directory is rethrown unchecked, so callers
                // see no checked exception.
                throw RuntimeException(ie)
            }

            if (file.exists()) {
                newPlayer.init(activity, Uri.fromFile(file))

                newPlayer.useDefaultUi(this.audioPlayerContainer!!, layoutInflater)

                // The new player is initialised and attached before the old one is paused and
                // released, so only the newest player remains.
                if (audioPlayer != null) {
                    audioPlayer!!.pause()
                    audioPlayer!!.release()
                    audioPlayer = null
                }

                audioPlayer = newPlayer
                audioPlayer!!.play()
            }
        }


    }

    /**
     * Non-anonymous surveys take the local-save path; anonymous ones only post an AnswerEvent, and
     * only for an open survey and a single-choice question.
     */
    override fun saveAnswer(): Boolean {
        if (isViewReady() && survey != null) {
            if (!survey!!.isAllowAnonymous) {
                val j = loadAnswers()

                if (question != null
                        && survey!!.isUnavailableFor(j)) {
                    var answers = j!!.surveyAnswers

                    if (question!!.isSingleChoice) {
                        try {
                            // Non-blank text is stored under the question id as an object with
                            // answer_text and an empty options array; blank text removes any entry
                            // already stored for that id.
                            if (StringUtils.isNotBlank(answerEdit!!.text.toString())) {
                                val builder = JsonBuilder()

                                builder.put("answer_text", answerEdit!!.text.toString())
                                builder.putArray("options", JSONArray())

                                val answerJson = builder.build()
                                answers!!.put(question!!.id, answerJson)
                            } else {
                                if (answers!!.has(question!!.id)) {
                                    answers.remove(question!!.id)
                                }
                            }
                        } catch (e: JSONException) {
                            throw RuntimeException(e)
                        }
                    }

                    // The whole answers object is written back with is_complete set to false, so
                    // saving never marks a response complete. For non-single-choice questions the
                    // existing answers are saved unchanged.
                    val builder = JsonBuilder()
                    builder.put("survey_id", survey!!.identity)
                    builder.putObject("survey_answers", answers)
                    builder.putBoolean("is_complete", false)

                    val responseJson = builder.build()
                    answerRepository!!.saveLocal(SurveyResponse(responseJson))

                    // Other listeners learn of the change through the event bus, keyed by the
                    // survey's toString and Survey.TYPE_NAME.
                    EventBus.getDefault().post(PostEvent(survey!!.toString(), Survey.TYPE_NAME))
                }
            } else {
                if ((!survey!!.isClosed
                        && question != null && question!!.isSingleChoice)) {
                    EventBus.getDefault().post(AnswerEvent(question!!.id, answerEdit!!.text.toString()))
                }
            }
        }

        // Every path returns false.
        return false
    }

    public override fun getQuestionId(): String {
        return question!!.id
    }

    override fun releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer!!.pause()
            audioPlayer!!.release()
            audioPlayer = null
        }
    }

    override fun initViews() {
        counterView = requireView().findViewById(R.id.counter)
        titleView = requireView().findViewById<View>(R.id.question) as TextView
        questionNumberView = requireView().findViewById<View>(R.id.question_number) as TextView
        questionTypeView = requireView().findViewById<View>(R.id.question_type) as TextView
        helpIcon = requireView().findViewById<View>(R.id.help) as ImageView
        contentImage = requireView().findViewById<View>(R.id.content_image) as AspectImageView
        optionsView = requireView().findViewById<View>(R.id.options) as RecyclerView
        questionContainer = requireView().findViewById<View>(R.id.question_container) as LinearLayout
        optionsContainer = requireView().findViewById<View>(R.id.options_container) as LinearLayout
        answerEdit = requireView().findViewById<View>(R.id.answer_edit) as EditText
        questionTypeContainer = requireView().findViewById<View>(R.id.question_type_container) as RelativeLayout
        audioPlayerContainer = requireView().findViewById(R.id.audio_player_container)
    }

    /**
     * Only a rating question with exactly one selected id can branch. For example, if that option
     * is marked end of survey the result is (true, null); if it names a target question id the
     * result is (false, that id). Every other case gives (false, null). When j is null, the stored
     * response is loaded instead.
     */
    override fun getAnswerState(j: SurveyResponse?): AnswerState {
        if (question != null) {
            if (question!!.isRating) {
                val answeredId: List<String>?

                answeredId = if (j != null) {
                    j.getAnswerFor(question!!.id).selectedIds
                } else {
                    loadAnswers()!!.getAnswerFor(question!!.id).selectedIds
                }

                if (answeredId!!.size == 1) {
                    val rating = question!!.optionCollection().findOption(answeredId[0])

                    if (rating != null) {
                        if (rating.isEndOfSurvey) {
                            return AnswerState(true, null)
                        } else if (rating.getToQuestionId() != null) {
                            return AnswerState(false, rating.getToQuestionId())
                        }
                    }
                }
            }
        }

        return AnswerState(false, null)
    }

    override fun refresh() {
        // Theming runs after the views are looked up, because it styles the fields set in
        // initViews.
        themer.styleGradientCard(requireView())
        themer.styleCardAll(questionContainer!!, Arrays.asList<TextView>(questionNumberView), Arrays.asList<TextView>(titleView))
        questionTypeContainer!!.setBackgroundColor(themer.clearColor)
        themer.applyBackgroundTexts(listOf(answerEdit!!))
        helpIcon!!.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.help, themer.linkColor))
        themer.styleCardWithText(requireView(), listOf<TextView>(questionTypeView!!), ArrayList<TextView>())
        // The counter view is hidden on every refresh.
        counterView!!.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Expects feature_id, survey (as JSON), question_id and position arguments; the !! on the
        // strings means a missing argument throws here.
        val arguments = arguments
        featureId = arguments!!.getString("feature_id")
        survey = Survey(JsonParser.parseObject(arguments.getString("survey")!!))
        val questionId = arguments.getString("question_id")!!
        position = arguments.getInt("position")
        question = survey!!.questions.findQuestion(questionId)
        answerRepository = SurveyResultRepository(requireActivity(), featureId!!, level)
        localiser = LocalizedStringProvider(requireActivity(), level)
    }

    override fun onDestroy() {
        // Audio is released before the fragment is torn down, so the player does not outlive the
        // fragment.
        releaseAudio()
        super.onDestroy()
    }
}
