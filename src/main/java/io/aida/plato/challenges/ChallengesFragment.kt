/*
 * Shows a feature's puzzles as a list of cards and keeps the list current. The PuzzleFeature built
 * in onCreate does two jobs: its local load builds the adapter in setupAdapter, and its remote
 * fetch in onContentShown rebuilds the list only when the fresh data differs from challengeData.
 * While the view exists, the fragment is registered on the EventBus, so PostEvents for puzzles
 * update single cards in place.
 */
package io.aida.plato.challenges

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.util.json.JsonParser
import io.aida.plato.models.PuzzleList
import io.aida.plato.models.Puzzle
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PuzzleFeature

class ChallengesFragment : StarterFragment() {

    private lateinit var loader: PuzzleFeature
    /**
     * Holds the last list shown. Remote results are compared with it by !=, so a fetch that
     * returns equal data leaves the list untouched.
     */
    private var challengeData: PuzzleList? = null
    private var adapter: PuzzleCardAdapter? = null

    private lateinit var recyclerView: RecyclerView
    private var featureId: String? = null

    override fun refresh() {
        val view = requireView()
        themer.applyTheme(view)
    }

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list) as RecyclerView
    }


    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments bundle and its "feature_id" entry are both required. The !! on either one
        // throws before the loader is created.
        val arguments = arguments!!
        featureId = arguments.getString("feature_id")
        loader = PuzzleFeature(requireActivity(), featureId!!, level)
    }

    override fun onContentShown() {
        // Rebuild the list only when the remote data differs from what is shown
        loader.fetchRemote(object : LoadCallback<PuzzleList>(){
            override fun onSuccess(data: PuzzleList) {
               // isViewReady drops results that arrive after the view is gone, because
               // setupAdapter touches recyclerView.
               if(isViewReady() && challengeData != data){
                   challengeData = data
                   setupAdapter()
               }
            }

            override fun onFailure(errors: List<String>?) {

            }
        })
    }

    override fun refresh(event: ComponentEvent?) {
        // A component refresh runs the same remote check as showing the content.
        onContentShown()
    }

    override fun initViews2() {
        setupAdapter()
    }

    override fun onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int {
        return R.layout.challenges
    }

    private fun setupAdapter() {

        // Each call builds a new adapter and layout manager instead of updating the old adapter,
        // so the list restarts from the loaded data. It relies on initViews having assigned
        // recyclerView.
        loader.loadAsync(object : FragmentCallback<PuzzleList>(this) {
            override fun onResult(success: Boolean, data: PuzzleList) {
                    val lLayoutManager = LinearLayoutManager(activity)
                    challengeData = data
                    adapter = PuzzleCardAdapter(requireActivity(), data, level, featureId!!)
                    recyclerView.layoutManager = lLayoutManager
                    recyclerView.setHasFixedSize(true)
                    recyclerView.adapter = wrapAdapter(adapter!!)
                    fadeOutProgress()
            }
        })
    }

    /**
     * EventBus calls this for each posted PostEvent while the fragment is registered. Events of
     * other types are ignored. Before setupAdapter has run, the null-safe call drops the update.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Puzzle.typeName()) {
            val puzzle = Puzzle(JsonParser.parseObject(event.data))
            adapter?.updateItem(puzzle)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here is paired with the unregister in onDestroyView, so events reach only a
        // live view.
        de.greenrobot.event.EventBus.getDefault().register(this)
    }
}
