// Stand-in for otaliastudios Elements (not served by any registry here): only the members this app calls.
package com.otaliastudios.elements

/**
 * One item of a [Source]: its element type (which picks the [Presenter]) and its data.
 */
class Element<T : Any> internal constructor(
        val source: Source<T>,
        val type: Int,
        val data: T?
)
