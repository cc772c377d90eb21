/*
 * Orders puzzle pieces by ascending targetIndex, so sorting with it puts each piece in its solved
 * position.
 */
package io.aida.plato.activities.challenges.puzzle

import io.aida.plato.models.PuzzlePiece

internal object PieceComparator : Comparator<PuzzlePiece> {
    override fun compare(o1: PuzzlePiece, o2: PuzzlePiece) = when {
        o1.targetIndex == o2.targetIndex -> 0
        o1.targetIndex < o2.targetIndex -> -1
        else -> 1
    }
}
