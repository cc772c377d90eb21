/*
 * Shows one assessment as a list card: its title and relative time, plus, when the login action
 * runs, a status, score and duration taken from the stored answer. A click goes through a login
 * requirement and then either asks for confirmation before starting a submittable assessment or
 * opens it directly. Starting saves a new answer record first and then launches the screen.
 * Because the click path reads the assessment that bind stores, bind has to run before any click
 * is handled.
 */
package io.aida.plato.assessment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R

import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.fragments.FeatureFragmentFactory
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentAnswer
import io.aida.plato.repository2.AssessmentRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.Action
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.DateUtil
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.json.JsonBuilder

import org.json.JSONObject
import org.ocpsoft.prettytime.PrettyTime

class AssessmentViewHolder(itemView: View, private val context: Context, private val level: Level, featureId: String, private val assessmentAnswersService: AssessmentRepository, private val themer: ColorTheme, private val localiser: LocalizedStringProvider) : ViewHolderBase(itemView) {

    private val container : LinearLayout = itemView.findViewById<View>(R.id.container) as LinearLayout
    private val assessmentImage : ImageView = itemView.findViewById<View>(R.id.assessment_image) as ImageView
    private val time : TextView = itemView.findViewById<View>(R.id.time) as TextView
    private val heading : TextView = itemView.findViewById<View>(R.id.heading) as TextView
    val status : TextView = itemView.findViewById<View>(R.id.status) as TextView
    private val title : TextView = itemView.findViewById<View>(R.id.title) as TextView
    val score : TextView = itemView.findViewById<View>(R.id.score) as TextView
    val duration : TextView = itemView.findViewById<View>(R.id.duration) as TextView
    /**
     * Holds the item from the latest bind, so a click on a reused row acts on whatever the row
     * shows now.
     */
    lateinit var assessment : Assessment

    /**
     * The formatter is built once per holder with the locale resolved for this level. It turns the
     * assessment time into a relative phrase.
     */
    private val prettyTime = PrettyTime().setLocale(AppConfig.resolveLocale(context, level))

    /**
     * The listener is set once and reads the current assessment, so rebinding needs no new
     * listener. The init block follows the view fields, so they are assigned before applyTheme
     * reads them.
     */
    init {
        itemView.setOnClickListener(AssessmentClickListener(featureId))
        applyTheme()
    }

    /**
     * INVISIBLE keeps the row's space, unlike GONE. Bind makes the time visible again, so this
     * only holds if it is called after bind.
     */
    fun hideTime() {
        time.visibility = View.INVISIBLE
    }

    fun bind(assessment: Assessment) {
        this.assessment = assessment
        // A recycled holder may carry state from another assessment, so every optional view is
        // reset here. The login action below shows only what applies.
        heading.visibility = View.GONE
        title.text = assessment.title
        time.text = prettyTime.format(assessment.time)
        time.visibility = View.VISIBLE
        status.visibility = View.GONE
        score.visibility = View.GONE
        duration.visibility = View.GONE

        // Status, score and duration stay hidden, as reset above, unless this action runs.
        LoginGuard.ifLoggedIn(context, level, object : Action {
            override fun execute() {
                // The non-null assertion throws NullPointerException if no answer comes back.
                val answer: AssessmentAnswer = assessmentAnswersService.getOrCreateItem(assessment.identity)!!
                val answerObject = answer.getAssessmentAnswers()
                status.visibility = View.VISIBLE
                // Completed takes priority over closed, and closed over in progress. A closed
                // assessment with a complete answer shows completed. An open one with an empty
                // answers object shows no status.
                if (answer.isComplete()) {
                    status.text = localiser.getString("assessments.labels.completed")
                } else if (assessment.isClosed()) {
                    status.text = localiser.getString("assessments.labels.closed")
                } else if (answerObject.length() != 0 && !assessment.isClosed() && !answer.isComplete()) {
                    status.text = localiser.getString("assessments.labels.in_progress")
                }
                else {
                    status.visibility = View.GONE
                }
                if(answer.isComplete()) {
                    score.visibility = View.VISIBLE
                    // If getScore returns 7 and questionCount is 10, this reads as the score label
                    // followed by "7/10".
                    score.text = localiser.getString("assessments.labels.score") + " " + assessment.getScore(answer) + "/" + assessment.questionCount
                    if(answer.hasDuration()) {
                        duration.visibility = View.VISIBLE
                        // Only a complete answer that has a duration shows it. A duration of 95
                        // gives the label followed by "95 Seconds".
                        duration.text = localiser.getString("assessments.labels.duration") + " " + answer.duration + " Seconds"
                    }
                }
            }
        })

        // Alpha is set in both branches because a reused card may still carry the dimmed value
        // from a closed assessment.
        if (assessment.isClosed()) {
            container.alpha = 0.8f
        } else {
            container.alpha = 1f
        }
    }

    /**
     * Call this after bind, because bind hides the heading again.
     */
    fun setHeading(heading: String) {
        this.heading.visibility = View.VISIBLE
        this.heading.text = heading
    }

    inner class AssessmentClickListener(private val featureId: String) : View.OnClickListener {

        override fun onClick(v: View?) {
           LoginGuard.requireLogin(context, level, AssessmentLaunchCallback())
        }

        inner class AssessmentLaunchCallback : Action {
            override fun execute() {
                val answer = assessmentAnswersService.getOrCreateItem(assessment.identity)!!
                // A non-viewable assessment makes the click do nothing. A non-submittable one
                // opens directly, with no answer record saved.
                if (assessment.isViewable) {
                    if (assessment.isSubmittable(answer)) {
                        ConfirmDialog.show(context, level, assessment.title, localiser.getString("assessment.labels.start"), StartDialogCallback())
                    } else {
                        val intent = FeatureFragmentFactory.createIntent(context, level, featureId, assessment.identity, "Assessments")
                        context.startActivity(intent)
                    }
                }
            }
        }

        inner class StartDialogCallback : LoadCallback<Boolean>(){
            override fun onSuccess(loaded: Boolean) {
                startAssessment(loaded)
            }

            override fun onFailure(notLoaded: List<String>?) {
            }
        }

        // Saves an empty answer set stamped with the start time, then opens the assessment
        fun startAssessment(loaded : Boolean) {
            val jsonBuilder = JsonBuilder()
            // The record stores the assessment id, an empty answers object and a start time in
            // whole seconds since the epoch.
            jsonBuilder.put("assessment_id", assessment.identity)
            jsonBuilder.put("assessment_answers", JSONObject())
            val startTime = DateUtil.secondsSinceEpoch()
            jsonBuilder.put("start_time", startTime)
            val assessmentBlob = jsonBuilder.build()
            // The save happens before the activity is started.
            assessmentAnswersService.saveLocal(AssessmentAnswer(assessmentBlob))
            val intent = FeatureFragmentFactory.createIntent(context, level, featureId, assessment.identity, "Assessments")
            context.startActivity(intent)
        }
    }

    override fun applyTheme() {
        // All six text views are styled together with the card container. The icon is tinted with
        // the link colour.
        val titles : List<TextView> = listOf(title, time, status, score, heading, duration)

        themer.styleCardAll(container, titles, ArrayList())
        assessmentImage.setImageBitmap(ImageUtils.getBitmap(context, R.drawable.quiz, themer.linkColor()))
        heading.setBackgroundColor(themer.clearColor())
    }
}
