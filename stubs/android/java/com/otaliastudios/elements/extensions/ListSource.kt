// Stand-in for otaliastudios Elements (not served by any registry here): only the members this app calls.
package com.otaliastudios.elements.extensions

import com.otaliastudios.elements.Source

/**
 * A source over a plain list, all of one element type. The list is read when the adapter binds,
 * so changes to a mutable list show after the adapter is notified.
 */
open class ListSource<T : Any> @JvmOverloads constructor(
        private val list: List<T>,
        private val elementType: Int = 0
) : Source<T>() {

    override fun getElementCount(): Int = list.size

    override fun getData(position: Int): T? = list[position]

    override fun getElementType(position: Int): Int = elementType
}
