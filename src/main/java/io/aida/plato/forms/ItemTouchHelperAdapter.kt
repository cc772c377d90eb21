package io.aida.plato.forms

/** An adapter whose rows can be dragged to another place or swiped away (ItemTouchHelper). */
interface ItemTouchHelperAdapter {

    /** A row was dragged from one position to another; true when the move was taken. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /** A row was swiped away in the given direction. */
    fun onItemDismiss(position: Int, direction: Int)
}
