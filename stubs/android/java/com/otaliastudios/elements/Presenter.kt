// Stand-in for otaliastudios Elements (not served by any registry here): only the members this app calls.
package com.otaliastudios.elements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Creates and binds the views of the element types it declares. When [onElementClick] is given,
 * a click on an item view calls it with the item's page, holder and element.
 */
abstract class Presenter<T : Any> @JvmOverloads constructor(
        val context: Context,
        protected val onElementClick: ((Page, Holder, Element<T>) -> Unit)? = null
) {

    /** The element types this presenter handles. */
    abstract val elementTypes: Collection<Int>

    protected val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    internal fun createHolder(parent: ViewGroup, elementType: Int): Holder {
        val holder = onCreate(parent, elementType)
        onInitialize(holder)
        return holder
    }

    protected abstract fun onCreate(parent: ViewGroup, elementType: Int): Holder

    protected open fun onInitialize(holder: Holder) {
        val click = onElementClick ?: return
        holder.itemView.setOnClickListener {
            val page = holder.page
            val element = holder.element
            if (page != null && element != null) {
                @Suppress("UNCHECKED_CAST")
                click(page, holder, element as Element<T>)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    internal fun bind(page: Page, holder: Holder, element: Element<*>) {
        holder.page = page
        holder.element = element
        onBind(page, holder, element as Element<T>)
    }

    protected open fun onBind(page: Page, holder: Holder, element: Element<T>) {}

    /**
     * View holder with a small key-value store, so presenters can keep state on a row.
     */
    open class Holder(view: View) : RecyclerView.ViewHolder(view) {

        internal var page: Page? = null
        internal var element: Element<*>? = null

        private val extras = mutableMapOf<String, Any?>()

        @Suppress("UNCHECKED_CAST")
        fun <T> get(key: String): T = extras[key] as T

        fun set(key: String, value: Any?) {
            extras[key] = value
        }
    }
}
