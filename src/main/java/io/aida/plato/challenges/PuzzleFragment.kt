/*
 * Shows one puzzle, chosen by itemId, as a grid of pieces together with a win label. initViews2
 * first loads the puzzle list asynchronously. If the item is found there, it builds the grid at
 * once and refreshes it quietly; if not, it fetches the item with the loading overlay shown.
 * loadData fetches the raw JSON by id, parses it, and rebuilds the grid only when the result
 * differs from the current puzzle. initViews2 depends on puzzleService, which is created in
 * onCreate, and PuzzlePieceAdapter calls showWinText back when the puzzle is solved or was already
 * saved.
 */
package io.aida.plato.challenges

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.models.PuzzleList
import io.aida.plato.models.Puzzle
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PuzzleFeature
import io.aida.plato.base.LoadingRetryFragment
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import java.util.Arrays

class PuzzleFragment : LoadingRetryFragment() {
    /**
     * This is the puzzle currently shown; loadData compares a fresh copy against it to avoid
     * needless grid rebuilds.
     */
    private var puzzle: Puzzle? = null
    private var contentLayout: LinearLayout? = null
    private var gridView: RecyclerView? = null
    private var winText: TextView? = null
    private var adapter: PuzzlePieceAdapter? = null
    private var puzzleService: PuzzleFeature? = null

    override fun initData() {
    }

    override fun initViews2() {
    puzzleService!!.loadAsync(object : FragmentCallback<PuzzleList>(this) {
        override fun onResult(success: Boolean, data: PuzzleList) {
            puzzle = data.findItem(itemId)
            // A null result means the list has no copy of this item, so nothing can be shown until
            // the fetch with the progress overlay completes.
            if(puzzle == null){
                loadData(true)
            }else{
                setupGrid()

                // existing puzzle
                loadData(false)

            }
            // This runs right after the fetch is started, not when it finishes.
            fadeOutProgress()
        }

    })
    }

    private fun setupGrid() {
        val puzzle = puzzle!!
        // The span count is the puzzle width, so a puzzle of width 3 with 9 pieces fills 3 rows of
        // 3.
        val layoutManager = GridLayoutManager(activity, puzzle.width)
        // Each call creates a new adapter, so its move count, selection and stored-progress lookup
        // all start over.
        adapter = PuzzlePieceAdapter(requireActivity(), puzzle, level, featureId!!, this)
        gridView!!.layoutManager = layoutManager
        gridView!!.setHasFixedSize(false)
        gridView!!.adapter = wrapAdapter(adapter!!)
    }

    override fun getLayoutResId(): Int {
        return R.layout.puzzle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // featureId and level must already be set when onCreate runs, because the service is bound
        // to them here.
        puzzleService = PuzzleFeature(requireActivity(), featureId!!, level)
    }

    override fun initViews() {
        gridView = requireView().findViewById<View>(R.id.grid) as RecyclerView
        winText = requireView().findViewById<View>(R.id.win_text) as TextView
    }


    fun showWinText() {
        winText!!.visibility = View.VISIBLE
    }


    override fun loadData(showProgress: Boolean) {
        if(showProgress) {
            contentLayout?.visibility = View.GONE
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel2.spin()
        }
        val id = itemId!!
        puzzleService!!.fetchRaw(id, object : LoadCallback<String>(){
            override fun onSuccess(data: String) {
                // The callback can arrive after the view is gone, so all UI work is skipped unless
                // the view is ready.
                if (isViewReady()) {
                    val puzzle = Puzzle(JsonParser.parseObject(data))
                    // When the fetched puzzle equals the current one by Puzzle's equals, the grid
                    // and any moves made on it are kept.
                    if (puzzle != this@PuzzleFragment.puzzle) {
                        this@PuzzleFragment.puzzle = puzzle
                        setupGrid()
                    }
                    if(showProgress) {
                        loadingOverlay.visibility = View.GONE
                        contentLayout?.visibility = View.VISIBLE
                    }

                }
            }

            override fun onFailure(errors: List<String>) {
                if (isViewReady()) {
                    // The toast appears even on a quiet refresh, but the overlays change only when
                    // they were shown for this load.
                    ToastUtils.showInfoToast(activity, localiser!!.getString("poll.message.error"))
                    if(showProgress) {
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                    }
                }

            }

        })

    }


    override fun refresh() {
        super.refresh()
        // Only the style and text of the win label are set here; it becomes visible only through
        // showWinText.
        themer.styleCardWithText(requireView(), Arrays.asList(winText!!), ArrayList())
        winText!!.text = localiser!!.getString("puzzles.labels.win")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onContentShown() {

    }
}
