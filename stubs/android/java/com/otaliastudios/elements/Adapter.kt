// Stand-in for otaliastudios Elements (not served by any registry here): only the members this app calls.
package com.otaliastudios.elements

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * RecyclerView adapter that shows the elements of its sources one after the other, each bound by
 * the presenter declaring its element type.
 */
open class Adapter(
        private val lifecycleOwner: LifecycleOwner,
        private val pageSizeHint: Int
) : RecyclerView.Adapter<Presenter.Holder>() {

    private val sources = mutableListOf<Source<*>>()
    private val presenters = mutableListOf<Presenter<*>>()
    private val page = Page(0)

    private fun addSource(source: Source<*>) {
        sources.add(source)
        source.attach(lifecycleOwner) { notifyDataSetChanged() }
    }

    private fun addPresenter(presenter: Presenter<*>) {
        presenters.add(presenter)
    }

    private fun elementAt(position: Int): Element<*> {
        var index = position
        for (source in sources) {
            val count = source.getElementCount()
            if (index < count) return source.getElement(index)
            index -= count
        }
        throw IndexOutOfBoundsException("No element at $position")
    }

    private fun presenterFor(elementType: Int): Presenter<*> =
            presenters.firstOrNull { elementType in it.elementTypes }
                    ?: throw IllegalStateException("No presenter for element type $elementType")

    override fun getItemCount(): Int = sources.sumOf { it.getElementCount() }

    override fun getItemViewType(position: Int): Int = elementAt(position).type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Presenter.Holder =
            presenterFor(viewType).createHolder(parent, viewType)

    override fun onBindViewHolder(holder: Presenter.Holder, position: Int) {
        val element = elementAt(position)
        presenterFor(element.type).bind(page, holder, element)
    }

    class Builder(private val lifecycleOwner: LifecycleOwner, private val pageSizeHint: Int) {

        constructor(lifecycleOwner: LifecycleOwner) : this(lifecycleOwner, Int.MAX_VALUE)

        /** The default-argument constructor, as Java callers pass it (bit 2 of mask = no pageSizeHint). */
        constructor(lifecycleOwner: LifecycleOwner, pageSizeHint: Int, mask: Int, marker: DefaultConstructorMarker?)
                : this(lifecycleOwner, if (mask and 2 != 0) Int.MAX_VALUE else pageSizeHint)

        private val sources = mutableListOf<Source<*>>()
        private val presenters = mutableListOf<Presenter<*>>()

        fun addSource(source: Source<*>): Builder = apply { sources.add(source) }

        fun addPresenter(presenter: Presenter<*>): Builder = apply { presenters.add(presenter) }

        fun build(): Adapter {
            val adapter = Adapter(lifecycleOwner, pageSizeHint)
            presenters.forEach { adapter.addPresenter(it) }
            sources.forEach { adapter.addSource(it) }
            return adapter
        }

        /** Builds the adapter and sets it on [recyclerView], with a vertical list layout if it has none. */
        fun into(recyclerView: RecyclerView): Adapter {
            val adapter = build()
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            }
            recyclerView.adapter = adapter
            return adapter
        }
    }
}
