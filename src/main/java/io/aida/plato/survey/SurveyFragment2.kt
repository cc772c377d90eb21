/*
 * Shows a searchable, paged list of surveys for the feature id passed in the arguments, and saves
 * each survey's audio to local storage. onCreate builds the repository, initViews2 loads the list,
 * and each load rebuilds the RecyclerView through setupRecycler. Each rebuild then starts an audio
 * download pass, which asks for storage permission and runs in the background behind a loading
 * overlay. onContentShown fetches remote data and syncs survey results after login. Survey
 * PostEvents arrive over EventBus while a view exists and update the matching rows.
 */
package io.aida.plato.survey

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.FutureBuilder
import com.pnikosis.materialishprogress.ProgressWheel
import de.greenrobot.event.EventBus
import com.arasthel.asyncjob.AsyncJob
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.util.json.JsonParser
import io.aida.plato.models.SurveyList
import io.aida.plato.models.Survey
import io.aida.plato.models.SurveyResponse
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.SurveyRepository
import io.aida.plato.repository2.SurveyResultRepository
import io.aida.plato.ui.recycler.RecyclerViews
import io.aida.plato.util.Action
import io.aida.plato.util.FileUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.ToastUtils
import java.io.File
import java.util.ArrayList
import java.util.Arrays

class SurveyFragment2 : StarterFragment() {

    private var featureId: String? = null
    private var surveyLoader: SurveyRepository? = null
    private var surveyData: SurveyList = SurveyList()
    private var adapter: SurveyAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var searchHelper: SearchController? = null
    private var scrollListener: GenericPagingListener<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both `arguments` and the "feature_id" entry are required here; the `!!` below throws if
        // either is missing.
        featureId = arguments!!.getString("feature_id")
        surveyLoader = SurveyRepository(requireActivity(), featureId!!, level)
    }

    private fun downloadAllAudio() {
        val allTags = surveyData.getAllTags()
        // With no tags, no permission prompt appears and nothing is downloaded. Only the granted
        // callback is overridden, so if permission is refused, nothing is downloaded either.
        if (allTags.size > 0) {

            Dexter.withActivity(activity)
                    .withPermission(WRITE_EXTERNAL_STORAGE)
                    .withListener(object : BasePermissionListener() {

                        override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                            // The list stays hidden behind the spinning overlay until
                            // doWhenFinished restores both views.
                            view!!.findViewById<LinearLayout>(R.id.loading_overlay).visibility = View.VISIBLE
                            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = View.GONE
                            view!!.findViewById<ProgressWheel>(R.id.progress_wheel).spin()

                            val audioTask = AsyncJob.AsyncJobBuilder<Any>()
                            audioTask.doInBackground(object : AsyncJob.AsyncAction<Any> {
                                override fun doAsync(): Any? {
                                    for (audioTag in allTags) {
                                        val audioUrl = audioTag
                                        // Local file name is the path from "survey_audio/" on, with slashes turned into underscores
                                        val index = audioTag.indexOf("survey_audio/")
                                        val end = audioTag.length
                                        val audioFilename = audioTag.substring(index, end).replace('/', '_')
                                        downloadAudioFile(audioUrl, audioFilename)
                                    }

                                    return null
                                }
                            })

                            audioTask.doWhenFinished(object : AsyncJob.AsyncResultAction<Any> {
                                override fun onResult(o: Any?) {
                                    // The fragment's view may be destroyed while the downloads run
                                    // in the background, so the UI is restored only if it still
                                    // exists.
                                    if (view == null) return
                                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = View.VISIBLE
                                    view!!.findViewById<LinearLayout>(R.id.loading_overlay).visibility = View.GONE
                                    view!!.findViewById<ProgressWheel>(R.id.progress_wheel).stopSpinning()
                                    ToastUtils.showErrorToast(activity, "Finished downloading all audio files")
                                }
                            })
                            val task = audioTask.create()
                            task.start()
                        }

                    }).check()
        }
    }


    private fun downloadAudioFile(url: String, fileName: String) {
        // If the fragment has no activity, no directory can be resolved, so the download is
        // skipped.
        val ctx = activity ?: return
        val audioFile = File(FileUtils.getAudioDirectory(ctx, level, featureId!!), fileName)
        // Files already on disk are never fetched again, so later passes only download what is
        // missing.
        if (!audioFile.exists()) {
            var downloadAudio = Ion.with(context)
            downloadAudio.load(url.replace("http://", "https://"))
            // If a download fails, that file is skipped, and later tags in that pass are still
            // fetched.
            try {
                // get() blocks until the stream is ready, which is only acceptable because this
                // runs inside the AsyncJob background action.
                val `is` = (downloadAudio as FutureBuilder).asInputStream().get()

                FileUtils.saveStream(`is`, audioFile)
            } catch (e: Exception) {
            }
        }
    }

    private fun loadSurveys() {
        surveyLoader!!.loadAsync(object : FragmentCallback<SurveyList>(this) {
            public override fun onResult(isCached: Boolean, data: SurveyList) {
                // Each result replaces the whole list, and setupRecycler builds a new adapter from
                // it instead of updating the old one.
                surveyData = data
                setupRecycler()
                fadeOutProgress()
            }



        })

    }

    private fun setupRecycler() {
        // The load callback can arrive after the view is gone, and everything below needs both the
        // activity and the view.
        if (activity == null || view == null) {
            return
        }

        layoutManager = LinearLayoutManager(activity)

        val pagingListener = GenericPagingListener(surveyLoader, view, layoutManager, false, "", emptyMap())
        adapter = SurveyAdapter(requireActivity(), surveyData, pagingListener, requireView(), level, featureId!!)

        view!!.findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)

        val alphaInAnimationAdapter = wrapAdapter(adapter!!)
        view!!.findViewById<RecyclerView>(R.id.list).adapter = alphaInAnimationAdapter
        // The previous paging listener is removed first, so repeated loads do not leave several
        // listeners on the list.
        scrollListener?.let { view!!.findViewById<RecyclerView>(R.id.list).removeOnScrollListener(it) }
        view!!.findViewById<RecyclerView>(R.id.list).addOnScrollListener(pagingListener)
        scrollListener = pagingListener

        // A download pass starts on every rebuild, but saved files are skipped, so reloads add
        // little work.
        downloadAllAudio()

    }

    override fun refresh(event: ComponentEvent?) {
        // Any component event triggers the same remote fetch and result sync as showing the
        // content.
        onContentShown()
    }


    protected override fun getLayoutResId(): Int
        = R.layout.surveys

    override fun initData() {
        searchHelper = SearchController()
        searchHelper!!.setup(activity, view, themer, false, null, object : SearchListener() {

            override fun onSearch(searchTerm: String) {
                // Searching only filters the current adapter; before the first load the adapter is
                // null and the term is dropped.
                adapter?.setFilter(searchTerm)
            }

            override fun onCancel() {

            }

            override fun onClear() {
                onSearch("")
            }
        })

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull to refresh does not fetch; it clears the filter, shows all items and stops
                // the refresh spinner at once.
                adapter?.setFilter("")
                adapter?.showAllItems()
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            }
        })
    }

    override fun initViews() {
        // Change animations are turned off before the adapter is first set.
        RecyclerViews.disableChangeAnimations(view?.findViewById<RecyclerView>(R.id.list))
    }

    override fun initViews2() {
        loadSurveys()
    }

    override fun refresh() {
        // Applies theme colours to the card, the loading overlay with its text, and the progress
        // wheel.
        themer.styleGradientCard(requireView())
        themer.styleCardAll(view!!.findViewById<LinearLayout>(R.id.loading_overlay),
                Arrays.asList<TextView>(view!!.findViewById<TextView>(R.id.loading_text)), ArrayList())

        view!!.findViewById<ProgressWheel>(R.id.progress_wheel).setBarColor(themer.linkColor())
    }

    override fun onContentShown() {
        // Fetch failures are ignored.
        surveyLoader!!.fetchRemote(object : LoadCallback<SurveyList>() {
            override fun onFailure(errors: List<String>?) {}

            override fun onSuccess(data: SurveyList) {
                // The list is reloaded only when the view is ready and the fetched list differs
                // from the one shown, so unchanged data does not rebuild the list.
                if (isViewReady() && surveyData != data) {
                    loadSurveys()
                }
            }
        })

        // Result syncing runs only behind the login guard. Each synced response is matched by key
        // to a choice in the current list, and responses with no match are ignored.
        LoginGuard.requireLogin(activity, level, object : Action {
            override fun execute() {
                val loader = SurveyResultRepository(requireActivity(), featureId!!, level)
                loader.syncAll(object : LoadCallback<SurveyResponse>() {
                    override fun onSuccess(data: SurveyResponse) {
                        val choice = surveyData.findChoice(data.key)
                        if (choice != null) {
                            adapter?.updateItem(choice)
                        }
                    }

                    override fun onFailure(errors: List<String>?) {

                    }
                })
            }
        })
    }

    override fun onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated, so events are delivered
        // only while a view exists.
        EventBus.getDefault().unregister(this)

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * EventBus finds this handler by its onEvent name and PostEvent parameter type.
     */
    fun onEvent(event: PostEvent) {

        // Only events whose type equals the survey type name are handled. The payload is parsed
        // into a Survey that replaces the matching adapter item, and is dropped if the list has
        // not been built yet.
        if (event.type == Survey.typeName()) {
            val survey = Survey(JsonParser.parseObject(event.payload))

            adapter?.updateItem(survey)
        }
    }
}
