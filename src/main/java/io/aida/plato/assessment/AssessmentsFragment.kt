/*
 * Builds the list from the local copy in setupList, then fetches the remote list whenever the
 * content is shown. Once the fetch returns, it either rebuilds the list or redraws it in place.
 * Every rebuild makes a new adapter and paging scroll listener and drops the old listener. While
 * the view exists, it also listens on the EventBus for changed assessments.
 */
package io.aida.plato.assessment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.models.Assessment
import io.aida.plato.models.ItemCollection
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.AssessmentsFeature
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.ui.recycler.RecyclerViews
import io.aida.plato.util.json.JsonParser

/**
 * Lists the assessments of the feature named by the "feature_id" argument: the cached list first,
 * then the remote one whenever the content is shown.
 */
class AssessmentsFragment : StarterFragment() {

    private var assessments: ItemCollection? = null
    private var adapter: AssessmentListAdapter? = null
    private var featureId: String? = null
    private var recyclerView: RecyclerView? = null
    private var repository: AssessmentsFeature? = null
    /**
     * Kept so the old paging listener can be removed when the list is rebuilt.
     */
    private var scrollListener: GenericPagingListener<*>? = null

    override fun getLayoutResId(): Int {
        return R.layout.lessons
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureId = requireArguments().getString("feature_id")
        // Throws if the "feature_id" argument is missing.
        repository = AssessmentsFeature(requireActivity(), featureId!!, level)
    }

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list)
        // The loading container is hidden here; setupList fades the progress out separately once
        // data arrives.
        requireView().findViewById<View>(R.id.loading_container).visibility = View.GONE
        RecyclerViews.disableChangeAnimations(recyclerView)
    }

    override fun initData() {
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    override fun initViews2() {
        setupList()
    }

    override fun onContentShown() {
        // A null event means no caller waits for completion.
        refresh(null)
    }

    override fun refresh(event: ComponentEvent?) {
        repository!!.fetchRemote(object : LoadCallback<ItemCollection>() {
            override fun onSuccess(data: ItemCollection) {
                // The event completes whether or not the fetch works, so the caller's refresh
                // always ends.
                event?.onComplete()
                if (isViewReady()) {
                    // New data that differs from the shown collection leads to a full rebuild; the
                    // same data only redraws the rows.
                    if (assessments != data) {
                        setupList()
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onFailure(errors: List<String>?) {
                event?.onComplete()
            }
        })
    }

    private fun setupList() {
        repository!!.loadAsync(object : FragmentCallback<ItemCollection>(this) {
            // The success flag is ignored; whatever data comes back is shown.
            override fun onResult(success: Boolean, data: ItemCollection) {
                val layoutManager = LinearLayoutManager(activity)
                assessments = data
                val pagingListener = GenericPagingListener(repository, view, layoutManager, false, "", emptyMap())
                adapter = AssessmentListAdapter(requireActivity(), data, pagingListener, requireView(), level, featureId!!)
                recyclerView!!.layoutManager = layoutManager
                recyclerView!!.setHasFixedSize(true)
                recyclerView!!.adapter = wrapAdapter(adapter!!)
                // Removing the previous listener keeps one paging listener on the list after
                // repeated rebuilds.
                scrollListener?.let { recyclerView!!.removeOnScrollListener(it) }
                scrollListener = pagingListener
                recyclerView!!.addOnScrollListener(pagingListener)
                fadeOutProgress()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events reach only a fragment that
        // has a view.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Redraws an assessment whose answers changed elsewhere (posted by AssessmentFragment).
     */
    fun onEvent(event: PostEvent) {
        // Only assessment posts are handled.
        if (event.getType() == Assessment.postType()) {
            // Before the first load there is no adapter, so the event is ignored.
            adapter?.updateItem(Assessment(JsonParser.parseObject(event.getPayload())))
        }
    }
}
