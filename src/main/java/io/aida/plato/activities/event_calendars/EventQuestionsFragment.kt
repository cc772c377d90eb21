/*
 * Shows the questions asked about one event in a list, and lets a logged-in user post a new
 * question from a text field. onCreate parses the event from its JSON argument and builds a
 * repository keyed by the feature id and the event identity. loadQuestions reads that repository
 * and rebuilds the list. onContentShown asks the remote side for newer data and reloads only when
 * the result differs from what is shown. A successful post also triggers a reload. Every view
 * field is looked up in initViews, and the other callbacks dereference them with !!, so they rely
 * on initViews having run first.
 */
package io.aida.plato.activities.event_calendars

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.models.Event
import io.aida.plato.models.QuestionList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.EventQuestionRepository
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.Action
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import io.aida.plato.base.StarterFragment
import java.util.Arrays

class EventQuestionsFragment : StarterFragment() {

    private var questionEdit: EditText? = null
    private var list: RecyclerView? = null
    private var postingProgress: ProgressWheel? = null
    /**
     * Starts as an empty list, so the comparison in onContentShown has a value to test against
     * before the first load returns.
     */
    private var questions: QuestionList = QuestionList()
    private var adapter: QuestionsAdapter? = null
    private var questionRepository: EventQuestionRepository? = null
    private var event: Event? = null
    private var questionContainer: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must carry "event" and "feature_id", otherwise the !! here or in the
        // repository construction throws.
        val extras = arguments!!
        val featureId = extras.getString("feature_id")
        val rawEvent = extras.getString("event")!!
        event = Event(JsonParser.parseObject(rawEvent))
        val fragmentActivity = requireActivity()
        questionRepository = EventQuestionRepository(fragmentActivity, featureId!!, event!!.identity, level)
    }

    /**
     * Loads the questions and rebuilds the list adapter with them
     */
    private fun loadQuestions() {
        // Each result replaces questions and builds a new adapter and layout manager rather than
        // updating the old ones. The success flag is not checked, so whatever data arrives is
        // shown.
        questionRepository!!.loadAsync(object : FragmentCallback<QuestionList>(this@EventQuestionsFragment) {
            override fun onResult(success: Boolean, data: QuestionList) {
                val lm = LinearLayoutManager(activity)
                questions = data
                adapter = QuestionsAdapter(requireActivity(), level, questions)
                list!!.layoutManager = lm
                list!!.setHasFixedSize(true)
                list!!.adapter = wrapAdapter(adapter!!)
                // Runs on every result, including reloads after a post or a remote change.
                fadeOutProgress()
            }

        })
    }

    override fun initViews2() {
        loadQuestions()
    }

    override fun onContentShown() {
        questionRepository!!.fetchRemote(object : LoadCallback<QuestionList>() {

            // Remote failures are ignored, so the list keeps whatever it last showed.
            override fun onFailure(errors: MutableList<String>?) {}

            override fun onSuccess(data: QuestionList) {
                // The view check covers results that arrive after the view is gone. The inequality
                // avoids rebuilding the adapter when the remote list equals the one already
                // displayed.
                if (isViewReady() && questions != data) {
                    loadQuestions()
                }
            }
        })

    }

    override fun getLayoutResId(): Int {
        return R.layout.event_questions
    }


    override fun initData() {
        postingProgress!!.visibility = View.GONE
        // The first action wires up posting for logged-in users. The second action only disables
        // the question field.
        LoginGuard.ifLoggedInElse(activity, level, object : Action {
            override fun run() {

                questionEdit!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                        // Only the keyboard's Done action posts, and any other action falls
                        // through to return false.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            val text = questionEdit!!.text.toString()
                            if (StringUtils.isBlank(text)) {
                                ToastUtils.showWarningToast(activity, localiser.localise("session.message.question_validation"))
                                // Returning true consumes the action, so a blank entry shows the
                                // warning and sends nothing.
                                return true
                            }

                            postingProgress!!.visibility = View.VISIBLE
                            postingProgress!!.spin()
                            // The list passed to onSuccess is not used directly. The questions are
                            // reloaded through loadQuestions instead.
                            questionRepository!!.postQuestion(text, object : LoadCallback<QuestionList>() {
                                override fun onFailure(errors: MutableList<String>?) {
                                    postingProgress!!.visibility = View.GONE
                                    ToastUtils.showErrorToast(activity, localiser.localise("session.message.question_error"))
                                }

                                override fun onSuccess(data: QuestionList) {
                                    postingProgress!!.visibility = View.GONE
                                    // The field is cleared only on success, so text from a failed
                                    // post stays in place for another attempt.
                                    questionEdit!!.setText("")
                                    loadQuestions()
                                    ToastUtils.showInfoToast(activity, localiser.localise("session.message.question_posted"))
                                }

                            })
                        }
                        // Also reached after a post has started, so the editor's default Done
                        // handling still runs.
                        return false
                    }
                })
            }
        }, object : Action {
            override fun run() {
                questionEdit!!.isEnabled = false
            }

        })

    }

    override fun initViews() {
        questionEdit = requireView().findViewById<View>(R.id.question_edit) as EditText
        list = requireView().findViewById<View>(R.id.list) as RecyclerView
        postingProgress = requireView().findViewById<View>(R.id.posting_progress) as ProgressWheel
        questionContainer = requireView().findViewById<View>(R.id.question_edit_container)
    }

    override fun refresh() {
        themer.applyPrimaryCard(questionContainer!!)
        // The edit field is passed as a single-item list so it gets the background text styling.
        themer.applyBackgroundTexts(Arrays.asList((questionEdit as TextView?)!!))
        postingProgress!!.setBarColor(themer.linkColor())
        questionEdit!!.setHint(localiser.localise("session.labels.q_and_a_hint"))
    }
}
