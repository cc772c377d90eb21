/*
 * Shows a feature's presentations in a RecyclerView fed by a PresentationRepository. onCreate
 * builds the repository from the "feature_id" argument, initViews finds the list, and initViews2
 * starts an async load whose result builds a fresh presenter, adapter and paging scroll listener.
 * When content is shown, a remote fetch runs and reloads the list only if the fetched list differs
 * from the current model. Presentation updates posted on the EventBus between onViewCreated and
 * onDestroyView patch single items in the presenter.
 */
package io.aida.plato.activities.presentations

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.app.R
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.lists.GenericPagingListener
import io.aida.plato.models.Presentation
import io.aida.plato.models.PresentationList
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PresentationRepository
import io.aida.plato.util.compare.ItemComparator
import io.aida.plato.util.json.JsonParser
import io.aida.plato.ui.recycler.RecyclerViews

class PresentationsFragment : StarterFragment() {

    private var listView: RecyclerView? = null
    private var dataSource: PresentationRepository? = null
    private var featureId: String? = null
    private var presenter: PresentationsPresenter? = null
    private var model: PresentationList? = null
    private var scrollListener: GenericPagingListener<PresentationList>? = null

    /**
     * Matches by id alone, so an updated copy replaces the listed item with the same id even when
     * its other fields differ.
     */
    class ItemEquality : ItemComparator<Presentation> {
        override fun areItemsEqual(t1: Presentation, t2: Presentation): Boolean {
            return t1.id == t2.id
        }
    }

    /**
     * Its complete does nothing, so finishing the fetch started from onContentShown has no further
     * effect.
     */
    class RefreshCallback : ComponentEvent() {
        override fun complete() {
        }
    }

    private fun loadPresentations() {
        // Every result rebuilds the layout manager, presenter and adapter from scratch instead of
        // updating the existing ones.
        dataSource!!.loadAsync(object : FragmentCallback<PresentationList>(this) {
            override fun onResult(success: Boolean, data: PresentationList) {
                val activity = this@PresentationsFragment.activity
                val layoutManager = LinearLayoutManager(activity)
                model = data
                val pagingListener = GenericPagingListener<PresentationList>(dataSource, view, layoutManager, false, "", mapOf())
                presenter = PresentationsPresenter(requireActivity(), model!!, pagingListener,
                        requireView(), level, featureId!!, themer, localiser)
                listView!!.layoutManager = layoutManager
                listView!!.setHasFixedSize(true)
                listView!!.adapter = wrapAdapter(presenter!!)
                // Drops the listener from the previous load first; without this each reload would
                // add another paging listener firing on every scroll.
                scrollListener?.let { listView!!.removeOnScrollListener(it) }
                listView!!.addOnScrollListener(pagingListener)
                scrollListener = pagingListener
                fadeOutProgress()
            }
        })
    }

    override fun initViews2() {
        loadPresentations()
    }

    override fun onContentShown() {
        refresh(RefreshCallback())
    }

    override fun refresh(event: ComponentEvent?) {
        dataSource!!.fetchRemote(object : LoadCallback<PresentationList>() {
            override fun onFailure(errors: MutableList<String>?) {
                event?.complete()
            }

            override fun onSuccess(data: PresentationList) {
                event?.complete()
                // The event is completed before this check, on success and failure alike; the
                // reload depends on PresentationList equality, so an equal fetch leaves the
                // current list untouched.
                if (isViewReady() && (model != data)) {
                    loadPresentations()
                }
            }

        })
    }

    override fun initData() {
        subscriptions.register(this, themer)
    }

    override fun initViews() {
        listView = requireView().findViewById<View>(R.id.list) as RecyclerView
        requireView().findViewById<View>(R.id.loading_container).visibility = View.GONE
        RecyclerViews.disableChangeAnimations(listView)
    }

    /**
     * This no-argument overload only restyles the card and fetches nothing, unlike refresh(event).
     */
    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    override fun getLayoutResId(): Int {
        return R.layout.presentations
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments, and the next line throws if "feature_id" is
        // absent.
        featureId = arguments!!.getString("feature_id")
        dataSource = PresentationRepository(requireActivity(), featureId!!, level)
    }

    override fun onDestroyView() {
        // Pairs with the register call in onViewCreated, so PostEvents reach onEvent only while
        // the view exists.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    // Replaces the matching presentation in the list when a presentation update is posted
    fun onEvent(event: PostEvent) {
        // presenter stays null until the first load returns, so updates posted before then are
        // dropped.
        if (presenter == null) return
        if (event.type == Presentation.type) {
            presenter!!.updateItemWith(Presentation(JsonParser.parseObject(event.payload)), ItemEquality())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

}
