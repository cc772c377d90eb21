/*
 * Action that hides a puzzle card's status label when the puzzle is open, leaving a closed
 * puzzle's label visible.
 */
package io.aida.plato.challenges

import android.view.View
import io.aida.plato.models.Puzzle
import io.aida.plato.util.Action

class CardStatusUpdater(private val puzzle: Puzzle, private val holder: PuzzleCardAdapter.CardViewHolder): Action{
    override fun execute() {
        if(!puzzle.closed){
            holder.statusText.visibility = View.GONE
        }
    }

}
