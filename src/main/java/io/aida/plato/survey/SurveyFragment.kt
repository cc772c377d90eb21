/*
 * Runs one survey as a pager of question pages, with optional start and end overlays that can play
 * locally stored audio. onCreate builds the repositories, then initViews2 takes the survey from a
 * cached lesson or survey list, and loadData fetches its JSON when the cache lacks it.
 * startSurvey, after any required login, builds the pager and shows question 0. The next and
 * previous buttons save each page's answer, validate it and move through the questions, keeping
 * visited positions in backStack. AnswerEvent handlers edit the shared answer JSON, and
 * submitSurvey stores it. The survey must be set before any method that calls requireSurvey runs.
 */
package io.aida.plato.survey

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.components.fragments.NonSwipeableViewPager
import io.aida.plato.ids.ResourceIds
import io.aida.plato.models.SurveyList
import io.aida.plato.models.LessonList
import io.aida.plato.models.Survey
import io.aida.plato.models.SurveyResponse
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LessonRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SurveyAnswerRepository
import io.aida.plato.repository2.SurveyRepository
import io.aida.plato.repository2.SurveyResultRepository
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.SafeExecutor
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.io.File
import nl.changer.audiowife.AudioWife
import java.io.IOException
import java.util.Arrays
import java.util.Stack
import org.json.JSONArray
import org.json.JSONException

class SurveyFragment : LoadingRetryFragment() {

    private lateinit var surveyService: SurveyRepository

    /**
     * Assigned only inside loadSurveyAnswers on its non-anonymous branch, and replaced on every
     * such call.
     */
    private lateinit var offlineStore: SurveyResultRepository

    private lateinit var learningModuleService: LessonRepository

    /**
     * Holds the pager positions the user left when moving forward, so Back returns along the path
     * actually taken, including jumps.
     */
    private val backStack = Stack<Int>()

    /**
     * Null until a cached list or a fetched JSON supplies it; read through requireSurvey.
     */
    private var survey: Survey? = null

    /**
     * For anonymous surveys this lives only in memory until submitSurvey resets it. Otherwise
     * loadSurveyAnswers overwrites it with the stored copy on each call.
     */
    private var surveyAnswers: SurveyResponse? = null

    /**
     * Created in setUpPager; the click and stop handlers dereference it with !!, so they fail
     * before the pager exists.
     */
    private var pagerAdapter: SurveyPagerAdapter? = null

    /**
     * At most one player is kept. Every place that replaces or drops it pauses and releases it
     * first.
     */
    private var audioPlayer: AudioWife? = null

    /**
     * Makes the nullable field behave like a lateinit property, throwing the same exception type
     * when the survey is not yet loaded.
     */
    private fun requireSurvey(): Survey =
        survey ?: throw UninitializedPropertyAccessException("lateinit property survey has not been initialized")

    //Sideeffecting getter!
    private fun loadSurveyAnswers(): SurveyResponse {
        val survey = requireSurvey()
        // Anonymous answers are created once and reused. Otherwise the stored response is reloaded
        // on each call, and a fresh empty response is used when the store has none.
        if (survey.isAllowAnonymous) {
            if (surveyAnswers == null) {
                surveyAnswers = SurveyResponse.create(requireSurvey().identity)
            }
            return surveyAnswers!!
        } else {
            offlineStore = SurveyResultRepository(requireActivity(), featureId, level)
            surveyAnswers = offlineStore.getItem(requireSurvey().identity)
            if (surveyAnswers == null) {
                surveyAnswers = SurveyResponse.create(requireSurvey().identity)
            }
            return surveyAnswers!!
        }
    }

    /**
     * autoRotate!! throws if the survey leaves it null. When it is true the survey restarts from
     * the pager setup instead of closing the activity.
     */
    private fun closeSurvey() {
        val ending = requireView().findViewById<RelativeLayout>(ResourceIds.end_container)
        ending.visibility = View.GONE
        if (audioPlayer != null) {
            audioPlayer?.pause()
            audioPlayer?.release()
            audioPlayer = null
        }
        if (requireSurvey().autoRotate!!) {
            startSurvey()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Hides only the overlay; question 0 was already shown beneath it by setUpPager.
     */
    private fun dismissStartScreen() {
        val starting = requireView().findViewById<RelativeLayout>(ResourceIds.start_container)
        starting.visibility = View.GONE

        if (audioPlayer != null) {
            audioPlayer?.pause()
            audioPlayer?.release()
            audioPlayer = null
        }
    }

    /**
     * Anonymous surveys open immediately. Otherwise setUpPager runs only after a successful login,
     * a cancelled login leaves the screen as is, and a failed login closes the activity.
     */
    private fun startSurvey() {
        if (requireSurvey().isAllowAnonymous) {
            setUpPager()
        } else {
            LoginGuard.requireLogin(
                activity, level,
                postLoginAction = { setUpPager() },
                postCancelAction = NoopCallback,
                loginFailed = { requireActivity().finish() })
        }
    }

    /**
     * Updates the navigation buttons for the question at index and then shows its page.
     */
    private fun showQuestionAt(index: Int) {
        val answers = loadSurveyAnswers()
        // terminateSurvey is true only for a rating question with exactly one chosen option that
        // is marked as ending the survey. An index past the list, or an empty list, where size - 1
        // is -1, gives false.
        val terminateSurvey = if (index <= requireSurvey().questions.size - 1) {
            val question = requireSurvey().questions[index]
            when {
                question.isRating -> {
                    val answer = answers.getAnswerFor(question.id)
                    if (answer.options.size == 1) {
                        val option = question.options.findOption(answer.options[0])
                        option?.isEndOfSurvey ?: false
                    } else {
                        false
                    }
                }
                else -> false
            }
        } else {
            false
        }
        // Buttons are first reset to full opacity and the "next" label, because this method runs
        // for every page change.
        val total = requireSurvey().questionTotal
        val nextButton = requireView().findViewById<RelativeLayout>(ResourceIds.next_container)
        nextButton.alpha = 1f

        val previousButton =
            requireView().findViewById<RelativeLayout>(ResourceIds.previous_container)
        previousButton.alpha = 1f

        val nextText = requireView().findViewById<TextView>(ResourceIds.finish)
        nextText.text = localiser.getString("survey.labels.next")

        if (index == 0) {
            val previousButton =
                requireView().findViewById<RelativeLayout>(ResourceIds.previous_container)
            previousButton.alpha = 0.5f
        }
        // With questionTotal 5, index 4 matches total - 1 and the label becomes "finish". The next
        // button is dimmed only when isAvailableFor holds for the current answers.
        if (index == total - 1 || terminateSurvey) {
            val nextText = requireView().findViewById<TextView>(ResourceIds.finish)
            nextText.text = localiser.getString("survey.labels.finish")

            if (requireSurvey().isAvailableFor(answers)) {
                val nextButton =
                    requireView().findViewById<RelativeLayout>(ResourceIds.next_container)
                nextButton.alpha = 0.5f
            }
        }

        // The !! on getPage throws when no page exists at index; that call sits inside runSafely.
        SafeExecutor.runSafely {
            val page = pagerAdapter!!.getPage(index)!!
            page.show()
        }

    }

    /**
     * Runs on every start, including autoRotate restarts, so a new adapter replaces the old one
     * and the history is cleared.
     */
    private fun setUpPager() {
        pagerAdapter =
            SurveyPagerAdapter(childFragmentManager, level, featureId, requireSurvey())
        val pager =
            requireView().findViewById<NonSwipeableViewPager>(ResourceIds.survey_questions_pager)
        pager.adapter = pagerAdapter
        backStack.clear()
        // The start overlay appears only when the survey has starting content and the stored
        // answers are not marked complete; a null complete flag counts as incomplete.
        if (requireSurvey().hasStartingContent()) {
            val answers = loadSurveyAnswers()
            if (answers.complete != true) {
                showStartScreen()
            }
        }
        // Question 0 is prepared under any overlay, so dismissing the overlay reveals it directly.
        showQuestionAt(0)

    }

    /**
     * Fills the end overlay from the survey and plays its ending audio if that file exists
     * locally.
     */
    private fun showEndScreen() {
        val ending = requireView().findViewById<RelativeLayout>(ResourceIds.end_container)
        ending.visibility = View.VISIBLE

        val endTitle = requireView().findViewById<TextView>(ResourceIds.end_title)
        endTitle.text = requireSurvey().endingTitle

        val endDescription = requireView().findViewById<TextView>(ResourceIds.end_description)
        endDescription.text = requireSurvey().endingDescription

        setupAudio(requireSurvey().endingAudioUrl, requireView().findViewById(ResourceIds.end_audio_player_container))

    }

    /**
     * Fills the start overlay from the survey and plays its starting audio if that file exists
     * locally.
     */
    private fun showStartScreen() {
        val starting = requireView().findViewById<RelativeLayout>(ResourceIds.start_container)
        starting.visibility = View.VISIBLE

        val startingTitle = requireView().findViewById<TextView>(ResourceIds.start_title)
        startingTitle.text = requireSurvey().startingTitle

        val startingDescription =
            requireView().findViewById<TextView>(ResourceIds.start_description)
        startingDescription.text = requireSurvey().startingDescription

        setupAudio(requireSurvey().startingAudioUrl, requireView().findViewById(ResourceIds.start_audio_player_container))
    }

    /**
     * Marks the answers complete and stores them, then shows the end screen or closes, and finally
     * posts a PostEvent on the event bus.
     */
    private fun submitSurvey() {
        // Anonymous answers go to SurveyAnswerRepository, and the save result is ignored by
        // EmptyStringCallback. The in-memory answers are then replaced with an empty response, so
        // an autoRotate restart begins blank.
        if (requireSurvey().isAllowAnonymous) {
            val service =
                SurveyAnswerRepository(requireActivity(), featureId, level)
            service.saveItem(
                SurveyResponse(
                    JsonBuilder()
                        .putString("survey_id", requireSurvey().identity)
                        .putObject("survey_answers", surveyAnswers!!.surveyAnswers)
                        .putBoolean("is_complete", true)
                        .build()
                ), EmptyStringCallback()
            )
            surveyAnswers = SurveyResponse.create(requireSurvey().identity)
        } else {
            val storage =
                SurveyResultRepository(requireActivity(), featureId, level)
            // The non-anonymous path rewraps the answers held in the store, not the in-memory
            // field, with is_complete set, and hands them to saveAndSync.
            var surveyResult = storage.getItem(requireSurvey().identity)
            surveyResult = SurveyResponse(
                JsonBuilder()
                    .putString("survey_id", requireSurvey().identity)
                    .putObject(
                        "survey_answers",
                        surveyResult.surveyAnswers
                    )
                    .putBoolean("is_complete", true)
                    .build()
            )

            storage.saveAndSync(surveyResult)

        }
        if (requireSurvey().hasEndingContent()) {
            showEndScreen()
        } else {
            closeSurvey()
        }
        // greenrobot EventBus delivers by event type, so only PostEvent subscribers get this. This
        // fragment's onEvent handlers take other types.
        de.greenrobot.event.EventBus.getDefault()
            .post(
                PostEvent(
                    requireSurvey().toString(), Survey.eventKey()
                )
            )
    }

    /**
     * Tries the locally cached list first. Features of type "LearningModule" search lessons by
     * itemId; other features search the survey list. A miss falls back to loadData(true), which
     * fetches that survey's JSON. findFeature!! throws when featureId is not in the current
     * organisation.
     */
    override fun initViews2() {
        val database = level.createDatabase(requireActivity())
        val binding = database.currentOrganisation.findFeature(featureId)!!
        if (binding.isType("LearningModule")) {
            learningModuleService.loadAsync(object :
                FragmentCallback<LessonList>(this@SurveyFragment) {
                override fun onResult(success: Boolean, data: LessonList) {
                    val task = data.findTaskById(itemId)
                    if (task != null) {
                        this@SurveyFragment.survey = task
                        startSurvey()
                    } else {
                        loadData(true)
                    }
                    fadeOutProgress()
                }
            })
        } else {
            surveyService.loadAsync(object :
                FragmentCallback<SurveyList>(this@SurveyFragment) {
                override fun onResult(success: Boolean, data: SurveyList) {
                    val choice = data.findChoice(itemId)
                    if (choice != null) {
                        this@SurveyFragment.survey = choice
                        startSurvey()
                    } else {
                        loadData(true)
                    }
                    fadeOutProgress()
                }
            })
        }
    }

    override fun initViews() {
    }

    override fun getLayoutResId(): Int = R.layout.survey

    /**
     * showProgress swaps the content for the loading overlay. Without it the fetch runs silently,
     * and a failure only shows a toast.
     */
    override fun loadData(showProgress: Boolean) {
        if (showProgress) {
            val contentContainer = requireView().findViewById<RelativeLayout>(ResourceIds.content_container)
            contentContainer.visibility = View.GONE

            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel2.spin()
        }

        surveyService.fetchRaw(itemId, object : LoadCallback<String>() {
            override fun onFailure(errors: List<String>) {
                if (isViewReady()) {
                    ToastUtils.showInfoToast(
                        activity, localiser.getString("survey.message.error")
                    )
                    if (showProgress) {
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSuccess(data: String) {
                if (isViewReady()) {
                    val survey = Survey(JsonParser.parseObject(data))
                    // The || short-circuits, so requireSurvey is only called once the field is
                    // set. An equal survey does not restart, which keeps the pager position and
                    // history.
                    if (this@SurveyFragment.survey == null || survey != requireSurvey()) {
                        this@SurveyFragment.survey = survey
                        startSurvey()
                    }

                    if (showProgress) {
                        loadingOverlay.visibility = View.GONE
                        val content =
                            requireView().findViewById<RelativeLayout>(ResourceIds.content_container)
                        content.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun onContentShown() {

    }

    /**
     * A missing arguments bundle or "feature_id" entry throws here. Both repositories need
     * featureId and level from the start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureId = arguments!!.getString("feature_id")!!
        surveyService = SurveyRepository(requireActivity(), featureId, level)
        learningModuleService = LessonRepository(requireActivity(), featureId, level)
    }

    /**
     * Wires the overlay buttons and the next and previous buttons. Every handler first saves the
     * visible page's answer.
     */
    override fun initData() {
        requireView().findViewById<Button>(ResourceIds.start_button).setOnClickListener {
            dismissStartScreen()
        }

        requireView().findViewById<Button>(ResourceIds.end_button).setOnClickListener {
            closeSurvey()
        }

        val nextButton = requireView().findViewById<RelativeLayout>(ResourceIds.next_container)
        nextButton.setOnClickListener {
            val pager =
                requireView().findViewById<NonSwipeableViewPager>(ResourceIds.survey_questions_pager)
            val position = pager.currentItem

            val page = pagerAdapter!!.getPage(position)!!
            page.saveAnswer()
            // A page with a question id whose question is mandatory and still unanswered shows a
            // toast and stays put. question!! throws if the id is not in the survey.
            if (StringUtils.hasText(page.questionId)) {
                val questionResponse = loadSurveyAnswers().getAnswerFor(page.questionId)
                val question = requireSurvey().questions.findQuestion(page.questionId)
                if (!questionResponse.hasAnswer() && question!!.isMandatory) {
                    ToastUtils.showInfoToast(
                        activity, localiser.getString("survey.message.mandatory")
                    )
                    return@setOnClickListener
                }
            }
            page.clearErrors()
            val total = requireSurvey().questionTotal
            // Passes the surveyAnswers field itself, not a reload, to decide whether this answer
            // ends the survey or redirects.
            val answerState = page.getAnswerState(surveyAnswers)
            // On the last position or an ending answer, the confirmation dialog appears only when
            // isUnavailableFor holds; otherwise the click has no further effect.
            if (position == total - 1 || answerState.endsSurvey) {
                if (requireSurvey().isUnavailableFor(loadSurveyAnswers())) {
                    val builder = AlertDialog.Builder(requireActivity())
                    builder.setMessage(localiser.getString("survey.message.finish"))
                    builder.setPositiveButton(localiser.getString("survey.labels.submit")) { _, _ ->
                        submitSurvey()
                    }
                    builder.setNegativeButton(
                        localiser.getString("survey.labels.cancel"),
                        DismissDialogListener

                        )

                    val dialog = builder.create()
                    dialog.show()
                }
            } else {
                // Defaults to the following page unless the answer names a next question that the
                // survey can index. For example, at position 2 with a next question at index 5,
                // the pager jumps to 5 and pushes 2, so Back returns to 2 rather than 4.
                var next = position + 1
                if (answerState.nextQuestionId() != null) {
                    requireSurvey().getQuestionIndex(answerState.nextQuestionId())?.let {
                        next = it
                    }
                }

                val pager =
                    requireView().findViewById<NonSwipeableViewPager>(ResourceIds.survey_questions_pager)
                pager.currentItem = next

                backStack.push(position)

                showQuestionAt(next)
            }
        }

        val backButton = requireView().findViewById<RelativeLayout>(ResourceIds.previous_container)
        backButton.setOnClickListener {
            val pager =
                requireView().findViewById<NonSwipeableViewPager>(ResourceIds.survey_questions_pager)
            val position = pager.currentItem

            val page = pagerAdapter!!.getPage(position)!!
            page.saveAnswer()
            page.clearErrors()


            // On the first page the history is empty, so Back saves the answer but does not move.
            if (backStack.isNotEmpty()) {
                val previous = backStack.pop()
                val pager =
                    requireView().findViewById<NonSwipeableViewPager>(ResourceIds.survey_questions_pager)
                pager.currentItem = previous
                showQuestionAt(previous)
            }
        }

    }

    /**
     * Registration is tied to the view's lifetime, and onDestroyView undoes it, so the onEvent
     * handlers that call requireView run only while a view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        de.greenrobot.event.EventBus.getDefault().register(this)
    }

    /**
     * Also releases any playing start or end audio together with the view.
     */
    override fun onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        if (audioPlayer != null) {
            audioPlayer?.pause()
            audioPlayer?.release()
            audioPlayer = null
        }
        super.onDestroyView()
    }

    /**
     * current is the last position left plus one, so it matches the visible page only after a
     * linear step. With questionTotal 5 and top 2, current 3 is not 4, and the label follows
     * isFinished. With top 3 the label set by showQuestionAt is kept.
     */
    fun onEvent(event: PageChangedEvent) {
        if (backStack.isNotEmpty()) {
            val current = backStack.peek() + 1
            if (current != requireSurvey().questionTotal - 1) {
                if (event.isFinished) {
                    val finish = requireView().findViewById<TextView>(ResourceIds.finish)
                    finish.text = localiser.getString("survey.labels.finish")
                } else {
                    val finish = requireView().findViewById<TextView>(ResourceIds.finish)
                    finish.text = localiser.getString("survey.labels.next")
                }
            }
        }
    }

    /**
     * Writes the answer for event.questionId into the survey answer JSON, keyed by question id.
     * JSON errors are sent to Sentry.
     */
    fun onEvent(event: AnswerEvent) {
        try {
            val question = requireSurvey().questions.findQuestion(event.questionId)
            val answers = loadSurveyAnswers().surveyAnswers
            when {
                // Single-choice answers are stored as text with an empty options array, and empty
                // text removes the entry.
                question!!.isSingleChoice -> {
                    if (StringUtils.hasText(event.answer)) {
                        val json = JsonBuilder()
                            .putString(
                                "answer_text",
                                event.answer
                            )
                            .putArray("options", JSONArray())
                            .build()
                        answers.put(question.id, json)
                    } else {
                        if (answers.has(question.id)) {
                            answers.remove(question.id)
                        }
                    }
                }
                // Rating and multiple-choice answers replace the entry with a one-element options
                // array holding event.answer.
                question.isRating || question.isMultipleChoice -> {
                    val json = JsonBuilder()
                        .putString("answer_text", "")
                        .putArray(
                            "options",
                            JsonArrayBuilder().add(event.answer).build()
                        )
                        .build()
                    answers.put(question.id, json)
                }
                // Open-text answers toggle event.answer in the options array: with options [a, b],
                // event b leaves [a], and event c gives [a, b, c]. An array left empty removes the
                // entry.
                question.isOpenText -> {
                    val potentialOptions = loadSurveyAnswers().getAnswerFor(question.id)

                    var matched = false

                    val builder = JsonArrayBuilder()
                    for (option in potentialOptions.options) {
                        if (option == event.answer) {
                            matched = true
                        } else {
                            builder.add(option)
                        }
                    }

                    if (!matched) {
                        builder.add(event.answer)
                    }
                    val json = builder.build()
                    if (json.length() == 0) {
                        answers.remove(question.id)
                        return
                    }

                    val newResponse = JsonBuilder()
                        .putString("answer_text", "")
                        .putArray("options", json)
                        .build()
                    try {
                        answers.put(question.id, newResponse)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

        } catch (ex: JSONException) {
            io.sentry.Sentry.capture(ex)
        }
    }

    /**
     * Saves the visible page's answer before stopping. The !! calls throw when the pager was never
     * set up, and they run inside runSafely.
     */
    override fun onStop() {
        SafeExecutor.runSafely {
            val pager =
                requireView().findViewById<NonSwipeableViewPager>(ResourceIds.survey_questions_pager)
            val position = pager.currentItem

            val page = pagerAdapter!!.getPage(position)!!
            page.saveAnswer()
        }

        super.onStop()
    }

    /**
     * Reapplies theme colours and styles, tints the arrow icons with the secondary colour and sets
     * the localised overlay button labels.
     */
    override fun refresh() {
        super.refresh()
        themer.styleGradientCard(requireView())

        themer.applySecondaryBackground(requireView().findViewById(ResourceIds.previous_container))
        themer.styleSecondaryWithText(requireView().findViewById(ResourceIds.next_container),
                                      Arrays.asList(requireView().findViewById<TextView>(ResourceIds.finish)),
                                      ArrayList())

        themer.styleCardWithText(
            requireView().findViewById(ResourceIds.start_container), listOf(
                requireView().findViewById(ResourceIds.start_title),
                requireView().findViewById(ResourceIds.start_description)
            ), listOf()
        )

        themer.styleCardWithText(
            requireView().findViewById(ResourceIds.end_container), listOf(
                requireView().findViewById(ResourceIds.end_title),
                requireView().findViewById(ResourceIds.end_description)
            ), listOf()
        )

        themer.styleButtonsPlain(
            listOf(requireView().findViewById(ResourceIds.start_button),
                   requireView().findViewById(ResourceIds.end_button)
            )
        )

        requireView().findViewById<ImageView>(ResourceIds.next).setImageBitmap(
            ImageUtils.createIcon(
                requireActivity(),
                R.drawable.circled_right,
                themer.secondaryColor
            )
        )

        requireView().findViewById<ImageView>(ResourceIds.previous).setImageBitmap(
            ImageUtils.createIcon(
                requireActivity(),
                R.drawable.circled_left,
                themer.secondaryColor
            )
        )

        requireView().findViewById<Button>(ResourceIds.start_button).text = localiser.getString("survey.labels.take_survey")
        requireView().findViewById<Button>(ResourceIds.end_button).text = localiser.getString("survey.labels.close")
    }

    /**
     * The container becomes visible whenever a URL is given, but audio is only set up and played
     * when the local file exists; nothing is downloaded here.
     */
    fun setupAudio(audioUrl: String?, audioPlayerContainer: LinearLayout?) {
        if (StringUtils.hasText(audioUrl)) {
            audioPlayerContainer?.visibility = View.VISIBLE
            val audio = AudioWife()
            // The local name is the URL from "survey_audio/" to the end with slashes turned to
            // underscores, so "media/survey_audio/12/intro.mp3" becomes
            // "survey_audio_12_intro.mp3". An IOException from the directory lookup is rethrown
            // unchecked.
            val location = try {
                File(
                    FileUtils.surveyAudioDir(activity!!, level, featureId!!),
                    audioUrl!!.substring(
                        audioUrl.indexOf("survey_audio/"),
                        audioUrl.length
                    ).replace('/', '_')
                )
            } catch (e: IOException) {
                throw RuntimeException(e)
            }

            if (location.exists()) {
                audio.init(activity, Uri.fromFile(location))
                audio.useDefaultUi(audioPlayerContainer, layoutInflater)
                // Any player already running is stopped and released before this one replaces it,
                // so only one plays.
                if (audioPlayer != null) {
                    audioPlayer?.pause()
                    audioPlayer?.release()
                    audioPlayer = null
                }
                audioPlayer = audio
                audio.play()
            }
        }
    }
}
