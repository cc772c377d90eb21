/*
 * Displays a puzzle's pieces in list order and lets a logged-in user swap two pieces by tapping
 * one card and then another. The first tap stores that holder as draggedHolder at half opacity.
 * The second tap calls swapPieces, which updates both pieces, re-sorts the list and replays the
 * swap to RecyclerView as item moves. hasMoved blocks taps for 500 ms after each swap. When the
 * pieces are solved, after 500 ms the adapter rebinds everything, shows the win text and, for an
 * open puzzle, saves a PuzzleState with the move count and posts a PostEvent. A stored result
 * (progress) makes the grid ignore taps.
 */
package io.aida.plato.challenges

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
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.models.Puzzle
import io.aida.plato.models.PuzzlePiece
import io.aida.plato.models.PuzzleState
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.PuzzleResultFeature
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.util.Action
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.json.JsonBuilder
import java.util.Collections

class PuzzlePieceAdapter(private val context: Context, private val puzzle: Puzzle, private val level: Level,
                         featureId: String, private val fragment: PuzzleFragment):
    RecyclerView.Adapter<PuzzlePieceAdapter.PieceViewHolder>(){
    private val inflater: LayoutInflater
    /**
     * This counts swaps made since this adapter was created and is saved as "moves"; every call to
     * swapPieces adds one.
     */
    private var moveCount = 0
    private val progressStore: PuzzleResultFeature
    /**
     * Set at the start of each swap and cleared by a runnable 500 ms later; while it is true, taps
     * are ignored.
     */
    private var hasMoved = false
    /**
     * Holds the holder chosen by the first tap. It is shared by all holders, so only one card can
     * be selected at a time.
     */
    private var draggedHolder: PieceViewHolder? = null
    /**
     * Non-null once a result for this puzzle is found in the store; from then on taps do nothing
     * and pieces get vertical margins.
     */
    private var progress: PuzzleState? = null

    init {
        inflater = LayoutInflater.from(context)
        val themer = ColorTheme(context, level)
        progressStore = PuzzleResultFeature(context, featureId, level)
        // This runs during construction, before any bind, so an already-saved puzzle is shown in
        // targetIndex order with its win text.
        LoginGuard.ifLoggedIn(context, level, object : Action {
            override fun execute() {
                progress = progressStore.findById(puzzle.id)
                if(progress != null){
                    fragment.showWinText()
                    Collections.sort(puzzle.pieces, PieceOrderComparator)
                }
            }

        })
        val localiser = LocalizedStringProvider(context, level)
    }
    override fun onBindViewHolder(holder: PieceViewHolder, i: Int) {
        if(progress != null){
            // The holder's existing params are copied and a 1 px top and bottom margin is added,
            // separating the rows of a finished puzzle.
            val layoutParams = RelativeLayout.LayoutParams(holder.imageView.layoutParams)
            layoutParams.setMargins(0,1,0,1)
            holder.imageView.layoutParams = layoutParams
        }
        // The holder keeps its piece, which swapPieces reads through the holder's adapterPosition.
        holder.piece = puzzle.pieces[i]
        Picasso.get().load(holder.piece!!.imageUrl).into(holder.imageView)
        val text = holder.countText
        text.text = "${holder.piece!!.index}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PieceViewHolder {
        val view = inflater.inflate(R.layout.puzzle_piece, parent, false)
        return PieceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return puzzle.pieces.size
    }

    inner class PieceViewHolder(itemView: View) : ViewHolderBase(itemView) {
        var piece: PuzzlePiece? = null
            set(piece) { field = piece }
        val imageView: ImageView
            get() = field
        val countText: TextView
            get() = field

        init {
            imageView = itemView.findViewById<View>(R.id.item) as ImageView
            countText = itemView.findViewById<View>(com.facebook.R.id.text) as TextView
            onBound()
            itemView.setOnClickListener(View.OnClickListener {
                LoginGuard.requireLogin(context, level, object : Action{
                    override fun execute() {
                        // Taps are ignored once progress exists and during the 500 ms after a
                        // swap.
                        if(progress == null && !hasMoved) {
                            if (draggedHolder != null) {
                                // Tapping the selected card again passes the same holder twice, so
                                // start equals end; that call still increments moveCount.
                                swapPieces(draggedHolder!!, this@PieceViewHolder)
                                draggedHolder!!.resetSelection()
                                draggedHolder = null
                            } else {
                                markSelected()
                            }
                        }
                    }

                })
            })
        }

        fun onBound() {}

        fun resetSelection() {
            draggedHolder = null
            itemView.alpha = 1f
        }

        fun markSelected() {
            draggedHolder = this
            itemView.alpha = .5f
        }
    }

    /**
     * start and end are adapter positions. Example with start 1 and end 4: the call moves item 1
     * to 4 and refreshes positions 1 to 4. The loop then moves 3 to 2 and 2 to 1, which takes the
     * old item 4 back to position 1, so only the two ends trade places. The else branch mirrors
     * this when start is greater than end.
     */
    private fun swapPieces(oldHolder: PuzzlePieceAdapter.PieceViewHolder, newHolder: PuzzlePieceAdapter.PieceViewHolder){

        hasMoved = true

        val start = oldHolder.adapterPosition
        val end = newHolder.adapterPosition

        // Both moveTo calls happen before the sort, which reorders the backing list by
        // PuzzlePiece's own ordering so that it matches the notifications below.
        puzzle.pieces[start].moveTo(end)
        puzzle.pieces[end].moveTo(start)

        Collections.sort(puzzle.pieces)
        notifyItemMoved(start, end)
        moveCount += 1

        if(start < end){
            notifyItemRangeChanged(start, end - start + 1)
            for(i in end-1 downTo start+1){
                notifyItemMoved(i, i-1)
            }
        }else{
            notifyItemRangeChanged(end, start - end + 1)
            for(i in end+1 until start){
                notifyItemMoved(i, i+1)
            }
        }

        if(puzzle.pieces.isSolved()){
            // After 500 ms, every item is rebound and the win text is shown; this happens whether
            // or not the puzzle is closed.
            Handler().postDelayed(object : Runnable{
                override fun run() {
                    notifyDataSetChanged()
                    fragment.showWinText()
                    LoginGuard.requireLogin(context, level, object : Action{
                        override fun execute() {
                            // A closed puzzle shows the win text but is never saved and posts no
                            // event.
                            if(!puzzle.closed) {
                                val jsonBuilder = JsonBuilder()
                                jsonBuilder.put("puzzle_id", puzzle.id)
                                jsonBuilder.put("moves", moveCount)
                                val progressJson = jsonBuilder.build()
                                val progress = PuzzleState(progressJson)
                                progressStore.saveWithCallback(progress, object : IndexedCallback<String>(){
                                    override fun onSuccess(index: Int, data: String) {
                                        // Reloading progress from the store after the save makes
                                        // later taps do nothing; this is skipped if the fragment's
                                        // view is gone.
                                        if(fragment.isViewReady()){
                                            this@PuzzlePieceAdapter.progress = progressStore.findById(puzzle.id)
                                        }
                                    }

                                    override fun onFailure(index: Int, errors: List<String>) {
                                    }

                                })
                                // The event is posted as soon as the save starts, without waiting
                                // for it to succeed.
                                EventBus.getDefault().post(PostEvent(puzzle.toString(), Puzzle.COMPANION.typeName()))
                            }

                        }

                    })

                }

            }, 500)

        }

        // This clears hasMoved 500 ms after each swap, which allows taps again.
        Handler().postDelayed(object : Runnable{
            override fun run() {
                hasMoved = false
            }

        }, 500)
    }
}
