/*
 * Shows one lesson's items as a list and keeps it current. `initViews2` first looks the lesson up
 * by `itemId` in the cached `LessonList`. If it is found, the list is built at once and then
 * refreshed quietly; if not, the lesson is fetched with the loading overlay shown. `loadData`
 * parses the fetched JSON into a `Lesson` and rebuilds the list only when it differs. The fragment
 * is on the EventBus between `onViewCreated` and `onDestroyView`, and assessment or survey
 * `PostEvent`s refresh the matching row. `repository` and `localiser` are created in `onCreate`,
 * before any view callback uses them.
 */
package io.aida.plato.lessons

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentSubmission
import io.aida.plato.models.LessonList
import io.aida.plato.models.Lesson
import io.aida.plato.models.Survey
import io.aida.plato.organization.R
import io.aida.plato.repository2.AssessmentRepository
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LessonRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.util.Action
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import io.aida.plato.ui.recycler.RecyclerViews

class LessonFragment : LoadingRetryFragment() {

    /**
     * Stays null until the lesson is found in the cache or fetched. `setupList` and `onEvent`
     * dereference it with `!!`, which is safe only because `adapter` exists only after a lesson
     * was set.
     */
    private var lesson: Lesson? = null
    /**
     * Created only by `setupList`, so it is non-null exactly when `lesson` is; `onEvent` relies on
     * that.
     */
    private var adapter: LessonItemAdapter? = null

    private var recyclerView: RecyclerView? = null
    private var repository: LessonRepository? = null

    override fun initData() {

    }

    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        requireView().findViewById<View>(R.id.loading_container).visibility = View.GONE
        RecyclerViews.disableChangeAnimations(recyclerView)
    }

    override fun initViews2() {
        repository!!.loadAsync(object : FragmentCallback<LessonList>(this) {
            override fun onResult(success: Boolean, data: LessonList) {
                // A miss here, for example an empty or stale cache, gives null and takes the
                // visible-loading path below.
                lesson = data.findById(itemId)
                if (lesson == null) {
                    // Nothing can be shown yet, so the fetch runs with the loading overlay and
                    // spinner.
                    loadData(true)
                } else {
                    setupList()
                    // The cached copy is already on screen, so the refresh passes false and leaves
                    // the overlays alone.
                    loadData(false)
                }
                fadeOutProgress()
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.lesson
    }

    /**
     * `showLoading` decides whether the overlays are touched at all. With false, success only
     * swaps the list and failure only shows a toast.
     */
    override fun loadData(showLoading: Boolean) {
        if (showLoading) {
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel2.spin()
        }
        repository!!.fetchRaw(itemId!!, object : LoadCallback<String>() {
            override fun onSuccess(data: String) {
                // The reply can arrive after the view is gone, and `isViewReady` stops any view
                // access in that case.
                if (isViewReady()) {
                    val l = Lesson(JsonParser.parseObject(data))
                    // Compares with `Lesson`'s `equals`, so an unchanged lesson keeps the current
                    // adapter and rebuilds nothing.
                    if (l != lesson) {
                        lesson = l
                        setupList()
                    }
                    if (showLoading) {
                        loadingOverlay.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(errors: MutableList<String>) {
                if (isViewReady()) {
                    // The toast appears on every failure, including silent background refreshes.
                    ToastUtils.showInfoToast(activity, localiser.getString("lesson.message.error"))
                    if (showLoading) {
                        loadingOverlay.visibility = View.GONE
                        // The retry overlay appears only when this fetch was the visible one; a
                        // quiet refresh leaves the cached list showing.
                        retryOverlay.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun onContentShown() {
        // Runs only for a logged-in user at this `level`. It syncs assessments for the feature,
        // and neither outcome changes this screen.
        LoginGuard.ifLoggedIn(activity, level, object : Action{
            override fun execute() {
                val assessmentRepository = AssessmentRepository(requireActivity(), featureId!!, level)
                assessmentRepository.syncAll(object : LoadCallback<AssessmentSubmission>(){
                    override fun onSuccess(data: AssessmentSubmission) {

                    }

                    override fun onFailure(errors: MutableList<String>) {

                    }
                })
            }
        })
    }

    /**
     * Builds a new adapter from `lesson.lessonItems` each time, replacing the old one. Needs
     * `recyclerView` from `initViews`, a non-null `lesson` and `featureId`.
     */
    private fun setupList() {
        val layoutManager = LinearLayoutManager(activity)
        adapter = LessonItemAdapter(requireActivity(), level, featureId!!, lesson!!.lessonItems)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.adapter = wrapAdapter(adapter!!)
    }

    override fun applyTheme() {
        themer.styleGradientCard(requireView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both depend on `level` and `featureId`, which must already be available when `onCreate`
        // runs.
        localiser = LocalizedStringProvider(requireActivity(), level)
        repository = LessonRepository(requireActivity(), featureId!!, level)
    }

    override fun onDestroyView() {
        // Pairs with the register in `onViewCreated`, so the bus drops this fragment before its
        // views are torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * EventBus calls this by the `onEvent` name for each posted `PostEvent`. The payload is parsed
     * as an `Assessment` or a `Survey` depending on `type`. The first item that equals it gets
     * `updateItem`, and `return` leaves the whole method. Nothing happens before an adapter exists
     * or when no item matches.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Assessment.TAG) {
            val assessment = Assessment(JsonParser.parseObject(event.payload))
            adapter?.let { adapter ->
                for (lessonItem in lesson!!.lessonItems) {
                    if (lessonItem.isAssessment && lessonItem.assessment == assessment) {
                        adapter.updateItem(lessonItem)
                        return
                    }
                }
            }
        } else if (event.type == Survey.TYPE_NAME) {
            val survey = Survey(JsonParser.parseObject(event.payload))
            adapter?.let { adapter ->
                for (item in lesson!!.lessonItems) {
                    if (item.isSurvey && item.survey == survey) {
                        adapter.updateItem(item)
                        return
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

}
