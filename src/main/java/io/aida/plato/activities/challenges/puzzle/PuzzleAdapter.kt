/*
 * Shows a puzzle's pieces in a RecyclerView and lets a logged-in user swap two pieces by tapping
 * one and then another. The adapter, its holders and the swap routine share the selected holder, a
 * 500 ms swap lock, a move counter and the current submission. On construction it loads any stored
 * submission for the task, and a completed one shows the win state and sorts the pieces into
 * target order. Each swap reorders the shared piece list in place and sends RecyclerView move and
 * change notices. When the list is solved, it builds a submission with the move count and a
 * seconds timestamp, then saves and syncs it.
 */
package io.aida.plato.activities.challenges.puzzle

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.ChallengeSubmission
import io.aida.plato.models.ChallengeTask
import io.aida.plato.models.PuzzlePiece
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.ChallengeTaskRepository
import io.aida.plato.util.Action
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.json.JsonBuilder
import java.util.Collections
import java.util.Date

class PuzzleAdapter(
        private val context: Context,
        private val challengeTask: ChallengeTask,
        private val level: Level,
        featureId: String,
        challengeId: String,
        private val fragment: PuzzleFragment) : RecyclerView.Adapter<PuzzleAdapter.PieceHolder>() {

    /**
     * The `!!` throws if the task has no puzzle; the pieces list is reordered in place by sorting
     * and swapping.
     */
    private val board = challengeTask.puzzle!!

    private val inflater: LayoutInflater

    /**
     * Set at the start of each swap and cleared 500 ms later; taps in that window do nothing.
     */
    private var isSwapping: Boolean = false

    /**
     * The first tapped holder, which waits for a second tap; null when nothing is selected.
     */
    private var selectedHolder: PieceHolder? = null

    /**
     * Once it holds a complete submission, taps return early and bound pieces get the thin-margin
     * layout.
     */
    private var result: ChallengeSubmission? = null

    private val progressStore: ChallengeTaskRepository

    /**
     * Counts swaps made through this adapter instance only and is sent as "moves" in the
     * submission.
     */
    private var moveCount: Int = 0

    init {
        inflater = LayoutInflater.from(context)
        val colorTheme = ColorTheme(context, level)
        progressStore = ChallengeTaskRepository(context, featureId, challengeId, level)
        // Runs only for a logged-in user; for a completed stored result, sorting by target index
        // shows the finished picture.
        LoginGuard.ifLoggedIn(context, level, object : Action {
            override fun perform() {
                result = progressStore.getItem(challengeTask.id)
                result?.let {
                    if (it.isComplete) {
                        fragment.showWinState()
                        // Sort the pieces
                        Collections.sort(board.pieces, PieceComparator)
                    }
                }
            }
        })
        val stringProvider = LocalizedStringProvider(context, level)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PieceHolder {
        // Inflate the view of one piece.
        val itemLayoutView = inflater.inflate(R.layout.puzzle_piece, parent, false)
        return PieceHolder(itemLayoutView)
    }

    override fun getItemCount(): Int {
        return board.pieces.size
    }

    override fun onBindViewHolder(holder: PieceHolder, position: Int) {
        // For a completed puzzle, margins become 0 left and right and 1 px top and bottom.
        result?.let {
            if (it.isComplete) {
                val piece = holder.image
                val params = RelativeLayout.LayoutParams(holder.image.layoutParams)
                params.setMargins(0, 1, 0, 1)
                piece.layoutParams = params
            }
        }
        holder.piece = board.pieces[position]
        Picasso.get()
                .load(holder.piece!!.imageUrl)
                .into(holder.image)
        // Shows the piece's index, not the targetIndex used for ordering.
        holder.label.text = holder.piece!!.index.toString()
    }

    inner class PieceHolder(itemView: View) : ViewHolderBase(itemView) {

        var piece: PuzzlePiece? = null

        val image: ImageView = itemView.findViewById<View>(R.id.item) as ImageView

        // Shows the piece's index
        val label: TextView = itemView.findViewById<View>(R.id.text) as TextView

        init {
            onInit()
            // Taps need a login; they are ignored when the puzzle is complete or a swap is still
            // locked.
            itemView.setOnClickListener {
                LoginGuard.requireLogin(context, level, object : Action {
                    override fun perform() {
                        if (result != null && result!!.isComplete) {
                            return
                        }
                        if (!isSwapping) {
                            if (this@PuzzleAdapter.selectedHolder != null) {
                                // There's already a selected piece. Swap them
                                val s = this@PieceHolder
                                // Tapping the selected piece again swaps it with itself: both
                                // positions are equal, yet moveCount still goes up.
                                this@PuzzleAdapter.swapPieces(this@PuzzleAdapter.selectedHolder!!, s)
                                // Restores full opacity on the first piece; deselect also clears
                                // selectedHolder.
                                this@PuzzleAdapter.selectedHolder!!.deselect()
                                this@PuzzleAdapter.selectedHolder = null
                            } else {
                                // No piece selected. Select this one
                                this@PieceHolder.select()
                            }
                        }
                    }
                })
            }
        }

        /**
         * Empty hook, run before the click listener is attached.
         */
        open fun onInit() {}

        /**
         * Records this holder at the adapter level and dims it to half opacity to mark the
         * selection.
         */
        fun select() {
            selectedHolder = this
            itemView.alpha = 0.5f
        }

        fun deselect() {
            selectedHolder = null
            itemView.alpha = 1.0f
        }
    }

    /**
     * Works on adapter positions at the time of the call. Each piece is told the other's position,
     * and the list is re-sorted by the pieces' own ordering.
     */
    private fun swapPieces(s1: PieceHolder, s2: PieceHolder) {
        isSwapping = true
        val s1Index = s1.adapterPosition
        val s2Index = s2.adapterPosition
        board.pieces[s1Index].moveTo(s2Index)
        board.pieces[s2Index].moveTo(s1Index)
        Collections.sort(board.pieces)
        notifyItemMoved(s1Index, s2Index)
        moveCount++
        if (s1Index < s2Index) {
            notifyItemRangeChanged(s1Index, s2Index - s1Index + 1)
            var i = s2Index - 1
            while (i >= s1Index + 1) {
                notifyItemMoved(i, i - 1)
                i--
            }
        } else {
            notifyItemRangeChanged(s2Index, s1Index - s2Index + 1)
            var i = s2Index + 1
            while (i < s1Index) {
                notifyItemMoved(i, i + 1)
                ++i
            }
        }
        if (board.pieces.isSolved()) {
            // Solved: show the win state and store the result
            Handler().postDelayed({
                notifyDataSetChanged()
                fragment.showWinState()
                LoginGuard.requireLogin(this.context, level, object : Action {
                    override fun perform() {
                        val builder = JsonBuilder()
                        builder.putString("challenge_task_id", challengeTask.id)
                        builder.putBoolean("is_complete", true)
                        builder.putInt("moves", moveCount)
                        // Milliseconds divided by 1000 give whole seconds, so 12,345 ms becomes
                        // 12.
                        builder.putLong("timestamp", (Date().time / 1000))
                        val json = builder.build()
                        val submission = ChallengeSubmission(json)
                        // Keeping the submission makes later taps return early.
                        result = submission
                        progressStore.saveAndSync(submission)
                    }
                })
            }, 500)
        }
        Handler().postDelayed({ isSwapping = false }, 500)
    }

}
