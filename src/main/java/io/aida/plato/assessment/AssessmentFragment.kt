/*
 * Shows one assessment as a pager of question pages with previous and next controls, and submits
 * it as complete at the end. onCreate builds the repositories from the "feature_id" argument.
 * initViews binds the views. initViews2 finds the assessment in a lesson list or in an item
 * collection, depending on the feature type, and calls loadData to fetch its raw JSON when the
 * lookup finds nothing. setupPager installs the question adapter, and updateNavigation keeps the
 * button dimming and label in step with the current page. The next handler saves the visible
 * page's answers, then either moves on or, on the last page, asks for confirmation before
 * submitAssessment stores the finished submission, posts an event and closes the activity.
 */
package io.aida.plato.assessment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentSubmission
import io.aida.plato.models.ItemCollection
import io.aida.plato.models.LessonList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.AssessmentRepository
import io.aida.plato.repository2.AssessmentsFeature
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LessonRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.DateUtil
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.util.Arrays

class AssessmentFragment: LoadingRetryFragment() {

    /**
     * Loads the assessment collection and fetches a single assessment's raw JSON; it is created in
     * onCreate and used by initViews2 and loadData.
     */
    private var assessmentService: AssessmentsFeature? = null
    /**
     * Replaced with a new repository on every loadOrCreateAnswers call.
     */
    private var answerStore: AssessmentRepository? = null
    /**
     * Stays null until a lookup or fetch succeeds; most methods force-unwrap it, so they must not
     * run before that.
     */
    private var currentAssessment: Assessment? = null
    private var questionsPager: ViewPager? = null
    private var contentContainer: View? = null
    private var pagerAdapter: AssessmentPagerAdapter? = null
    private var nextButton: ImageView? = null
    private var previousButton: ImageView? = null
    private var previousContainer: RelativeLayout? = null
    private var nextContainer: RelativeLayout? = null
    private var finishButton: TextView? = null
    /**
     * Only used when the feature is of type "LearningModule".
     */
    private var learningModuleService: LessonRepository? = null

    override fun getLayoutResId(): Int {
        return R.layout.assessment
    }


    /**
     * Returns the stored submission for the current assessment. If none exists, it returns an
     * in-memory one with an empty "assessment_answers" object, which is not saved here.
     */
    private fun loadOrCreateAnswers(): AssessmentSubmission? {
        answerStore = AssessmentRepository(requireActivity(), featureId!!, level)

        var answers: AssessmentSubmission? = answerStore!!.getOrCreateItem(currentAssessment!!.identity)

        // Nothing stored yet: start with an empty answer set
        if (answers == null) {
            val builder = JsonBuilder()
            builder.putString("assessment_id", currentAssessment!!.identity)
            builder.putObject("assessment_answers", JSONObject())
            val answersJson = builder.build()
            answers = AssessmentSubmission(answersJson)
        }

        return answers
    }

    /**
     * A user who is not logged in always counts as not submitted, without the stored answers being
     * read.
     */
    private fun isAssessmentSubmitted(): Boolean {
        return if (LoginGuard.isLoggedIn(activity, level)) {
            val answers = loadOrCreateAnswers()
            answers != null && answers!!.isComplete
        } else {
            false
        }
    }

    /**
     * Uses the child fragment manager so the question pages belong to this fragment, then sets the
     * navigation state for the first page.
     */
    private fun setupPager() {
        pagerAdapter = AssessmentPagerAdapter(
                getChildFragmentManager(),
                level,
                requireActivity(),
                featureId!!,
                currentAssessment!!
        )
        questionsPager!!.setAdapter(pagerAdapter)
        updateNavigation(0)
    }

    /**
     * Resets both alphas and the label first, because this runs on every page change and must undo
     * the previous page's state. For example, with questionCount 5: page 0 dims previous, and page
     * 4 shows the finish label and dims next if the assessment is closed or already submitted.
     * With a single question, page 0 gets both treatments.
     */
    private fun updateNavigation(position: Int) {

        var lastPosition = currentAssessment!!.questionCount - 1

        nextContainer!!.setAlpha(1f)
        previousContainer!!.setAlpha(1f)
        finishButton!!.setText(localiser.getString("assessment.labels.next"))

        if (position == 0) {
            previousContainer!!.setAlpha(0.5f)
        }

        if (position == lastPosition) {
            finishButton!!.setText(localiser.getString("assessment.labels.finish"))
            if (currentAssessment!!.isClosed || isAssessmentSubmitted()) {
                nextContainer!!.setAlpha(0.5f)
            }
        }

    }

    /**
     * Builds the final payload from the stored answers and their start_time, with end_time set to
     * the current epoch seconds and is_complete set to true. It saves and syncs it, then posts a
     * PostEvent on the EventBus so subscribers learn of the new submission. Finishing the activity
     * last means nothing runs after this fragment is gone.
     */
    private fun submitAssessment() {
        val assessmentRepo = AssessmentRepository(requireActivity(), featureId!!, level)
        val answers = assessmentRepo.getOrCreateItem(currentAssessment!!.identity)
        val builder = JsonBuilder()
        builder.putString("assessment_id", currentAssessment!!.identity)
        builder.putObject("assessment_answers", answers!!.getAssessmentAnswers())
        builder.putLong("start_time", answers!!.startTime)
        builder.putLong("end_time", DateUtil.secondsSinceEpoch())
        builder.putBoolean("is_complete", true)
        val answersJson = builder.build()
        assessmentRepo.saveAndSync(AssessmentSubmission(answersJson))

        de.greenrobot.event.EventBus.getDefault().post(PostEvent(currentAssessment!!.toString(), Assessment.postType()))

        requireActivity().finish()
    }

    /**
     * In both branches, a hit goes straight to setupPager, while a miss falls back to
     * loadData(true), which shows the loading overlay and fetches the assessment from the feature.
     * fadeOutProgress runs after either result.
     */
    override fun initViews2() {
        val feature = level.createDatabase(requireActivity()).app.getFeature(featureId!!)

        if (feature!!.isType("LearningModule")) {
            learningModuleService!!.loadAsync(object : FragmentCallback<LessonList>(this) {
                override fun onResult(errors: Boolean, learningModule: LessonList) {
                    currentAssessment = learningModule.findUnitById(itemId)
                    if (currentAssessment == null) {
                        loadData(true)
                    } else {
                        setupPager()
                    }
                    fadeOutProgress()
                }
            })
        } else {
            assessmentService!!.loadAsync(object : FragmentCallback<ItemCollection>(this) {
                override fun onResult(
                    errors: Boolean,
                    assessments: ItemCollection
                ) {
                    currentAssessment = assessments.findByItemId(itemId)
                    if (currentAssessment == null) {
                        loadData(true)
                    } else {
                        setupPager()
                    }
                    fadeOutProgress()
                }
            })
        }


    }

    /**
     * When progress is true, the content is hidden behind a spinner; when false, the fetch happens
     * silently. Both callbacks check isViewReady, since the response can arrive after the view is
     * gone. A failure always shows a toast, but it reveals the retry overlay only in progress
     * mode.
     */
    override fun loadData(progress: Boolean) {
        if (progress) {
            contentContainer!!.visibility = View.GONE
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel2.spin()
        }
        assessmentService!!.fetchRaw(itemId!!, object : LoadCallback<String>() {
            override fun onFailure(errors: List<String>) {
                if (isViewReady()) {
                    ToastUtils.showInfoToast(activity, localiser.getString("assessment.message.error"))
                    if (progress) {
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSuccess(response: String) {
                 if (isViewReady()) {
                     val assessment = Assessment(JsonParser.parseObject(response))

                     // Rebuilds the pager only when the fetched assessment differs from the
                     // current one by Assessment's equality, so an unchanged result does not reset
                     // the pages.
                     if (assessment != currentAssessment) {
                         currentAssessment = assessment
                         setupPager()
                     }
                     if (progress) {
                         loadingOverlay.visibility = View.GONE
                         contentContainer!!.visibility = View.VISIBLE
                     }
                 }

            }
        })
    }

    override fun initData() {

        nextContainer!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                val position = questionsPager!!.getCurrentItem()
                val isLastQuestion = position == currentAssessment!!.questionCount - 1

                // Saves the visible page's answers before any navigation, so moving forward or
                // opening the finish dialog keeps what was entered.
                val fragment = pagerAdapter!!.getFragment(position)
                fragment.submitAnswers()

                if (isLastQuestion) {
                    // Returns silently on a closed or already submitted assessment, which matches
                    // the dimmed next control set by updateNavigation.
                    if (currentAssessment!!.isClosed || isAssessmentSubmitted()) return

                    val builder = AlertDialog.Builder(requireActivity())
                    builder.setMessage(localiser.getString("assessment.message.finish"))

                    builder.setPositiveButton(localiser.getString("assessment.labels.submit"), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, id: Int) {
                            submitAssessment()
                        }
                    })

                    // Cancel does nothing extra; the dialog simply closes and the user stays on
                    // the last page.
                    builder.setNegativeButton(localiser.getString("assessment.labels.cancel"), NoOpClickListener)

                    val alert = builder.create()
                    alert.show()


                } else {
                    // The page-change listener also calls updateNavigation, so the state is set
                    // twice with the same result.
                    questionsPager!!.setCurrentItem(position + 1)
                    updateNavigation(position + 1)
                }

            }
        })

        previousContainer!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val position = questionsPager!!.getCurrentItem()
                // Ignores taps on the first page, where the previous control is shown dimmed.
                if (position == 0) return
                questionsPager!!.setCurrentItem(position - 1)
                updateNavigation(position - 1)
            }
        })

    }


    override fun onContentShown() {}

    override fun initViews() {
        questionsPager = requireView().findViewById(R.id.assessment_questions_pager) as ViewPager
        // Listening for page selection keeps the navigation correct when the user swipes as well
        // as when the buttons are tapped.
        questionsPager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateNavigation(position)
            }
        })
        contentContainer = requireView().findViewById(R.id.content_container)
        nextButton = requireView().findViewById(R.id.next) as ImageView
        previousButton = requireView().findViewById(R.id.previous) as ImageView
        previousContainer = requireView().findViewById(R.id.previous_container) as RelativeLayout
        nextContainer = requireView().findViewById(R.id.next_container) as RelativeLayout
        finishButton = requireView().findViewById(R.id.finish) as TextView
    }

    override fun refresh() {
        super.refresh()

        // Applies theme styling to the card and both controls, and tints the arrow icons with the
        // theme's secondary colour.
        themer.styleGradientCard(requireView())
        themer.applySecondaryBackground(previousContainer!!)
        themer.styleSecondaryWithText(nextContainer!!, Arrays.asList(finishButton!!), ArrayList())

        nextButton!!.setImageBitmap(
                ImageUtils.tintedBitmap(requireActivity(), R.drawable.circled_right, themer.secondaryColor)
        )
        previousButton!!.setImageBitmap(
                ImageUtils.tintedBitmap(requireActivity(), R.drawable.circled_left, themer.secondaryColor)
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "feature_id" argument is required and throws if absent; the repositories are created
        // here so they exist before initViews2 and loadData use them.
        featureId = arguments!!.getString("feature_id")!!
        assessmentService = AssessmentsFeature(requireActivity(), featureId!!, level)
        learningModuleService = LessonRepository(requireActivity(), featureId!!, level)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shared do-nothing listener for the dialog's cancel button.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        }
    }

}
