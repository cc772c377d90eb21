/*
 * Lists a feature's lessons with paging and keeps the list fresh. `onCreate` reads `feature_id`
 * and builds the repository. `initViews2` shows the cached list through `setupList`, and
 * `onContentShown` then starts a remote `refresh`. `setupList` rebuilds the adapter and swaps the
 * paging scroll listener each time. While the view exists, `Lesson.TAG` `PostEvent`s replace the
 * matching lesson in place, matched by id.
 */
package io.aida.plato.lessons

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.models.LessonList
import io.aida.plato.models.Lesson
import io.aida.plato.organization.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LessonRepository
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.compare.ItemComparator
import io.aida.plato.util.json.JsonParser
import io.aida.plato.ui.recycler.RecyclerViews

class LessonsFragment : StarterFragment() {

    /**
     * The list last delivered by `loadAsync`; `refresh` compares fetched data against it.
     */
    private var lessons: LessonList? = null
    private var adapter: LessonsAdapter? = null
    private var featureId: String? = null

    private var recyclerView: RecyclerView? = null
    private var repository: LessonRepository? = null
    /**
     * Kept so the next `setupList` can remove the old paging listener. Without that, every rebuild
     * would add one more listener firing on each scroll.
     */
    private var scrollListener: GenericPagingListener<*>? = null

    override fun initViews2() {
        setupList()
    }

    override fun initData() {
        subscriptions.register(this, themer)
    }

    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        requireView().findViewById<View>(R.id.loading_container).visibility = View.GONE
        RecyclerViews.disableChangeAnimations(recyclerView)
    }


    override fun getLayoutResId(): Int {
        return R.layout.lessons
    }

    override fun onContentShown() {
        // The listener's `onFinished` does nothing, so nothing waits on this first refresh.
        refresh(object : ComponentEvent(){
            override fun onFinished() {
            }
        })
    }

    /**
     * `onFinished` runs before the view check in both outcomes, so a caller's indicator stops even
     * when the view is gone.
     */
    override fun refresh(listener: ComponentEvent?) {
        repository!!.fetchRemote(object : LoadCallback<LessonList>(){
            override fun onSuccess(data: LessonList) {
                listener?.onFinished()
                if (isViewReady()) {
                    // Different data triggers `setupList`, which re-reads through `loadAsync`
                    // rather than using `data` directly. Equal data only redraws the rows, which
                    // recomputes each lesson's status.
                    if (lessons != data) {
                        setupList()
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onFailure(errors: MutableList<String>) {
                listener?.onFinished()
            }

        })
    }

    private fun setupList() {
        repository!!.loadAsync(object : FragmentCallback<LessonList>(this) {
            override fun onResult(success: Boolean, data: LessonList) {
                val layoutManager =  LinearLayoutManager(activity)
                lessons = data
                // The same object serves as the adapter's listener and as the RecyclerView scroll
                // listener.
                val pagingListener = GenericPagingListener(repository, view, layoutManager, false, "", emptyMap())
                adapter = LessonsAdapter(requireActivity(), lessons!!, pagingListener, requireView(), level, featureId!!)
                recyclerView!!.layoutManager = layoutManager
                recyclerView!!.setHasFixedSize(true)
                recyclerView!!.adapter = wrapAdapter(adapter!!)
                // Removes the previous paging listener before adding the new one, so exactly one
                // stays attached.
                scrollListener?.let { recyclerView!!.removeOnScrollListener(it) }
                recyclerView!!.addOnScrollListener(pagingListener)
                scrollListener = pagingListener
                fadeOutProgress()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments. A missing `feature_id` then fails at
        // `featureId!!` on the next line.
        val bundle = arguments!!
        featureId = bundle.getString("feature_id")
        repository = LessonRepository(requireActivity(), featureId!!, level)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Events of other types, or events arriving before the adapter exists, are ignored. A lesson
     * parsed from the payload replaces the item whose `id` matches.
     */
    fun onEvent(event: PostEvent) {
        adapter?.let { adapter ->
            if (event.type == Lesson.TAG) {
                adapter.updateItemWith(Lesson(JsonParser.parseObject(event.payload)),  object: ItemComparator<Lesson>{
                    override fun areItemsTheSame(t1: Lesson, t2: Lesson): Boolean {
                        return t1.id == t2.id
                    }
                })
            }
        }

    }

    override fun applyTheme() {
        themer.styleGradientCard(requireView())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration lasts until `onDestroyView` unregisters it.
        EventBus.getDefault().register(this)
    }

}
