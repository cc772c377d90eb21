/*
 * Hosts the puzzle screen. It parses the feature id, task and challenge from its arguments, then
 * builds a grid with one column per unit of puzzle width and attaches a wrapped PuzzleAdapter. The
 * adapter calls back into showWinState to reveal the win text and a close button that finishes the
 * activity. setupGrid needs the fields from onCreate and the views found in initViews.
 */
package io.aida.plato.activities.challenges.puzzle

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeTask
import io.aida.plato.models.Puzzle
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.json.JsonParser
import java.util.Arrays

class PuzzleFragment : StarterFragment() {

    private var featureId: String? = null
    private var challengeTask: ChallengeTask? = null
    private var challenge: Challenge? = null
    private var board: Puzzle? = null
    private var adapter: PuzzleAdapter? = null
    private var grid: RecyclerView? = null
    private var winText: TextView? = null
    private var closeButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` throws without arguments or without the "challenge_task" and "challenge"
        // strings; a missing feature_id throws later in setupGrid.
        val args = arguments!!
        this.featureId = args.getString("feature_id")
        this.challengeTask = ChallengeTask(JsonParser.parseObject(args.getString("challenge_task")!!))
        this.challenge = Challenge(JsonParser.parseObject(args.getString("challenge")!!))
        this.board = challengeTask!!.puzzle
    }

    private fun setupGrid() {
        // Lay the pieces out in a grid as wide as the puzzle.
        val layoutManager = GridLayoutManager(activity, board!!.width)
        adapter = PuzzleAdapter(requireActivity(), challengeTask!!, level, featureId!!, challenge!!.identity, this)
        grid!!.layoutManager = layoutManager
        grid!!.setHasFixedSize(false)
        // The grid gets the result of wrapAdapter, while the plain adapter stays in the field.
        grid!!.adapter = wrapAdapter(adapter!!)
    }

    override fun initViews() {
        grid = requireView().findViewById<View>(R.id.grid) as RecyclerView
        winText = requireView().findViewById<View>(R.id.win_text) as TextView
        closeButton = requireView().findViewById(R.id.close)
    }

    override fun initViews2() {
        setupGrid()
        fadeOutProgress()
    }

    /**
     * Called by the adapter for a stored completed result and after solving; it needs initViews to
     * have run, or the `!!` throws.
     */
    fun showWinState() {
        closeButton!!.visibility = View.VISIBLE
        winText!!.visibility = View.VISIBLE
    }

    override fun initData() {
        closeButton!!.setOnClickListener { requireActivity().finish() }
    }

    override fun onContentShown() {

    }

    override fun refresh() {
        // Restyles the close button through the themer.
        themer.styleButtonsPlain(Arrays.asList(closeButton!!))
    }

    override fun getLayoutResId(): Int {
        return R.layout.challenge_task_puzzle
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
