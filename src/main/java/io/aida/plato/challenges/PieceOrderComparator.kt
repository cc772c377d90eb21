/*
 * Orders puzzle pieces by ascending targetIndex; PuzzlePieceAdapter sorts with it to lay out an
 * already-saved puzzle.
 */
package io.aida.plato.challenges

import io.aida.plato.models.PuzzlePiece

object PieceOrderComparator : Comparator<PuzzlePiece>{
    override fun compare(o1: PuzzlePiece, o2: PuzzlePiece): Int {
        return if(o1.targetIndex == o2.targetIndex) 0
        else if(o1.targetIndex < o2.targetIndex) -1
        else 1
    }

}
