/*
 * Keeps three lists behind a RecyclerView and displays only one of them. The first holds every
 * loaded item. The second, visibleItems, is the subset that matches the current text filter, and
 * it is the only list the adapter shows. The third is a staging list of newer items, held back
 * until the user taps the new-data button. Data enters through replaceAll, appendItems or
 * addNewItems. Edits go through removeItem, updateItem and updateItemWith, which change all three
 * lists but send change notifications only for the displayed one. The AdapterListener receives
 * onItemsChanged after bulk refreshes, and loadMore whenever the displayed list is no longer than
 * a page.
 */
package io.aida.plato.components.lists

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.app.R
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.util.StringUtils
import io.aida.plato.util.compare.ItemComparator

/**
 * The collection argument is only used as a template: copyEmpty builds the three empty lists from
 * it, and its own contents are never read. Subclasses supply view holder creation and binding.
 */
abstract class FilterableListAdapter<T : Comparable<T>, V : RecyclerView.ViewHolder>(private val context: Context,
                                                                                     level: Level,
                                                                                     collection: ComparableArrayList<T>?,
                                                                                     private val listener: AdapterListener,
                                                                                     layout: View) : RecyclerView.Adapter<V>() {
    /**
     * Items that are filtered out or only staged are never counted, so they are never rendered.
     */
    override fun getItemCount(): Int = visibleItems.size

    /**
     * An empty string means no filter. appendItems and addToItemsAndVisible test it with an
     * equality check against "", while replaceAll and showAllItems use StringUtils.isNotEmpty.
     */
    private var filter: String = ""

    /**
     * Kotlin runs init blocks and property initialisers in declaration order. So registerAdapter
     * receives this adapter before recyclerView, newDataButton and the three lists below are
     * assigned, and anything it calls back into would still see them unset.
     */
    init {
        if (collection == null) {
            throw RuntimeException("Don't set null collection")
        } else {
            listener.registerAdapter(this)
        }
    }

    /**
     * The cast means a layout without a RecyclerView under R.id.list fails construction.
     */
    private val recyclerView = layout.findViewById<View>(R.id.list) as RecyclerView

    /**
     * Nullable, so layouts without a new-data button are accepted; the init block below skips the
     * button setup when it is absent.
     */
    private val newDataButton = layout.findViewById<View>(R.id.new_data) as Button?

    private val items = collection!!.copyEmpty()
    private val visibleItems = collection!!.copyEmpty()
    private val newItems = collection!!.copyEmpty()

    // hook for subclasses, does nothing by default
    open fun onRangeChanged(positionStart: Int, itemCount: Int) {

    }

    /**
     * showAllItems runs here while newItems is still empty. It only clears the lists, notifies the
     * adapter, asks the listener for a first page if it hasMore, and scrolls to the top.
     */
    init {
        val localizedStringProvider = LocalizedStringProvider(context, level)

        this.showAllItems()

        if (this.newDataButton != null) {
            this.newDataButton.text = localizedStringProvider.getString("global.labels.new_items")
            this.newDataButton.visibility = View.GONE
            // Tapping the button hides it again and promotes the staged newItems to be the whole
            // list, discarding what was shown before.
            this.newDataButton.setOnClickListener {
                newDataButton.visibility = View.GONE
                showAllItems()
            }
        }
    }

    /**
     * Compares element by element from index 0. Example: with items [a,b,c], the incoming list
     * [a,b] gives true and [a,x] gives false. An empty incoming list always gives true, because
     * the loop runs zero times. A list longer than items always gives false.
     */
    private fun isPrefixOfItems(incomingItems: ComparableArrayList<T>): Boolean {
        // check to see, maybe incomingItems are a prefix of items
        if (incomingItems.size <= items.size) {
            for (idx in 0..(incomingItems.size - 1)) {
                if (incomingItems[idx] != items[idx])
                    return false
            }
            return true
        }

        return false
    }

    /**
     * The return value means handled. It is true when add is empty, since there is nothing to do,
     * or when in was empty and has taken all of add. It is false only when both lists are
     * non-empty, which leaves the merge to the caller. With notify set, the insert is reported as
     * positions 0 to add.size-1.
     */
    private fun addIfEmpty(`in`: ComparableArrayList<T>, add: ComparableArrayList<T>, notify: Boolean): Boolean {
        if (add.size > 0) {
            if (`in`.size > 0) {
                return false
            }

            `in`.addAll(add)
            if (notify) {
                this.notifyItemRangeInserted(0, add.size)
            }

        }

        return true
    }

    /**
     * Adds everything when in is empty; otherwise adds only what follows its last item.
     */
    private fun appendAfterLast(`in`: ComparableArrayList<T>, add: ComparableArrayList<T>, notify: Boolean) {
        if (addIfEmpty(`in`, add, notify)) {
            return
        }
        // Only reached when both lists are non-empty, because addIfEmpty has already handled every
        // other combination.
        if (add.size > 0 && `in`.size > 0) {
            // Example: if in held 10 items, the new entries land from position 10. Row 9 is
            // re-notified as changed and an insert of toAdd.size rows is reported starting at 10.
            val currentSize = `in`.size
            val lastItem = `in`[currentSize - 1]

            val toAdd = add.plusItem(lastItem)

            // if there is anything left to add
            if (toAdd.size > 0) {
                `in`.addAll(toAdd)
                if (notify) {
                    if (currentSize != 0) {
                        // if there was something before we add, notify that the last item has changed
                        notifyItemChanged(currentSize - 1)
                    }

                    // now notify that there was an insertion
                    notifyItemRangeInserted(currentSize, toAdd.size)
                }
            }
        }
    }

    /**
     * Example: with a page size of 20 and only 15 rows left visible after filtering, another page
     * is requested. This keeps loading while a filter hides most of the items.
     */
    private fun requestMoreIfNeeded() {
        // load more when the visible items do not fill more than a page
        if (visibleItems.size <= AppConfig.getPageSize() && listener.hasMore()) {
            listener.loadMore()
        }
    }

    /**
     * Only acts when items is empty; otherwise it returns false and leaves everything unchanged.
     * An empty incomingItems counts as handled, so addNewItems returns early for it.
     */
    private fun addToItemsAndVisible(incomingItems: ComparableArrayList<T>): Boolean {
        var handled = false

        // if current items are empty
        if (addIfEmpty(this.items, incomingItems, false)) {
            handled = true
            // filter and add to visible
            val filteredIncomingItems = if ("" == this.filter) {
                incomingItems
            } else {
                incomingItems.filter(this.filter)
            }

            // Inserts are notified only here, because visibleItems is the list the adapter
            // displays.
            addIfEmpty(this.visibleItems, filteredIncomingItems, true)
        }

        return handled
    }

    /**
     * Used after every bulk rebuild: it rebinds every row, informs the listener, possibly requests
     * another page, and scrolls back to the top.
     */
    fun refreshList() {
        notifyDataSetChanged()

        listener.onItemsChanged()
        requestMoreIfNeeded()
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Removes the first match from each list. Only the visibleItems removal is notified, at its
     * index in that list, which differs from its index in items whenever a filter hides earlier
     * items.
     */
    fun removeItem(itemToRemove: T?) {
        if (itemToRemove == null) {
            return
        }

        run {
            // remove from items
            val itemIndex = items.indexOfItem(itemToRemove)
            if (itemIndex != -1) {
                items.removeAt(itemIndex)
            }
        }
        run {
            // remove from new items
            val itemIndex = newItems.indexOfItem(itemToRemove)
            if (itemIndex != -1) {
                newItems.removeAt(itemIndex)
            }
        }

        run {
            // remove from visible items
            val itemIndex = visibleItems.indexOfItem(itemToRemove)
            if (itemIndex != -1) {
                visibleItems.removeAt(itemIndex)
                notifyItemRemoved(itemIndex)
            }
        }
    }

    /**
     * Replaces the matching entry in place in each list. A row change is signalled only when the
     * item is currently visible.
     */
    fun updateItem(itemToUpdate: T?) {
        if (itemToUpdate == null) {
            return
        }

        run {
            val itemIndex = items.indexOfItem(itemToUpdate)
            if (itemIndex != -1) {
                items.set(itemIndex, itemToUpdate)
            }
        }
        run {
            val itemIndex = newItems.indexOfItem(itemToUpdate)
            if (itemIndex != -1) {
                newItems.set(itemIndex, itemToUpdate)
            }
        }

        run {
            val itemIndex = visibleItems.indexOfItem(itemToUpdate)
            if (itemIndex != -1) {
                visibleItems.set(itemIndex, itemToUpdate)
                notifyItemChanged(itemIndex)
            }
        }
    }

    /**
     * Behaves like updateItem, but matches through the supplied comparator via indexOfItemBy
     * rather than through indexOfItem.
     */
    fun updateItemWith(itemToUpdate: T?, comparator: ItemComparator<T>) {
        if (itemToUpdate == null) {
            return
        }
        // update in items
        run {
            val itemIndex = items.indexOfItemBy(itemToUpdate, comparator)
            if (itemIndex != -1) {
                items.set(itemIndex, itemToUpdate)
            }
        }
        // update in new items
        run {
            val itemIndex = newItems.indexOfItemBy(itemToUpdate, comparator)
            if (itemIndex != -1) {
                newItems.set(itemIndex, itemToUpdate)
            }
        }

        run {
            // update in visible items
            val itemIndex = visibleItems.indexOfItemBy(itemToUpdate, comparator)
            if (itemIndex != -1) {
                visibleItems.set(itemIndex, itemToUpdate)
                notifyItemChanged(itemIndex)
            }
        }
    }

    fun replaceAll(newCollection: ComparableArrayList<T>) {
        // clean all
        visibleItems.retainAll(ArrayList<T>())
        items.retainAll(ArrayList<T>())

        // add newCollection
        items.addAll(newCollection)
        // filter newCollection and add it
        val filteredIncomingItems = if (StringUtils.isNotEmpty(this.filter)) {
            newCollection.filter(this.filter)
        } else {
            newCollection
        }
        visibleItems.addAll(filteredIncomingItems)

        refreshList()
    }


    /**
     * items and visibleItems are each merged against their own last element. Only the visible
     * merge is notified, and the visible list may then trigger another page load.
     */
    fun appendItems(incomingItems: ComparableArrayList<T>) {
        appendAfterLast(items, incomingItems, false)

        val filteredIncomingItems = if ("" == filter) {
            incomingItems
        } else {
            incomingItems.filter(this.filter)
        }
        appendAfterLast(visibleItems, filteredIncomingItems, true)

        requestMoreIfNeeded()
    }

    /**
     * Rebuilds visibleItems from items alone, so staged newItems are not included until
     * showAllItems promotes them.
     */
    fun setFilter(filter: String) {
        this.filter = filter
        this.visibleItems.retainAll(ArrayList<T>())
        this.visibleItems.addAll(items.filter(this.filter))

        refreshList()
    }

    /**
     * There are three outcomes. An empty list takes the incoming data directly. Data that is a
     * prefix of the current items, such as a reload that returns the same first page, is ignored.
     * Anything else replaces the staging list and reveals the new-data button, while the displayed
     * rows stay untouched.
     */
    fun addNewItems(incomingItems: ComparableArrayList<T>) {
        if (addToItemsAndVisible(incomingItems)) {
            return
        }

        if (isPrefixOfItems(incomingItems)) {
            // nothing to do really here
            return
        }

        // no more shortcuts, just add them to new
        newItems.retainAll(ArrayList())
        newItems.addAll(incomingItems)

        newDataButton!!.visibility = View.VISIBLE

    }

    /**
     * Replaces items with the staged list and re-applies the current filter to it. newItems itself
     * is left as it is.
     */
    fun showAllItems() {
        visibleItems.retainAll(ArrayList())
        items.retainAll(ArrayList())

        items.addAll(newItems)
        val filteredIncomingItems = if (StringUtils.isNotEmpty(this.filter)) {
            this.newItems.filter(this.filter)
        } else {
            this.newItems
        }
        visibleItems.addAll(filteredIncomingItems)

        refreshList()
    }

    /**
     * Returns the live list rather than a copy, so changes made through it send no adapter
     * notifications.
     */
    fun getVisibleItems(): ComparableArrayList<T> = this.visibleItems

    fun filtered(): ComparableArrayList<T> = this.visibleItems

    fun getItems(): ComparableArrayList<T> = this.items
}
