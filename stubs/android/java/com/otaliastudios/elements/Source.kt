// Stand-in for otaliastudios Elements (not served by any registry here): only the members this app calls.
package com.otaliastudios.elements

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.otaliastudios.elements.extensions.ListSource
import com.otaliastudios.elements.extensions.LiveDataSource

/**
 * Provides elements to an [Adapter]. Subclasses tell how many elements they hold now and give
 * each one; they call [notifyChanged] when their data changes.
 */
abstract class Source<T : Any> {

    private var listener: (() -> Unit)? = null

    /** Number of elements the source holds now. */
    abstract fun getElementCount(): Int

    /** The data at [position], 0 <= position < [getElementCount]. */
    protected abstract fun getData(position: Int): T?

    /** The element type of the data at [position]. */
    protected abstract fun getElementType(position: Int): Int

    internal fun getElement(position: Int): Element<T> =
            Element(this, getElementType(position), getData(position))

    internal fun attach(owner: LifecycleOwner, listener: () -> Unit) {
        this.listener = listener
        onAttach(owner)
    }

    /** Called when the adapter starts using this source. */
    protected open fun onAttach(owner: LifecycleOwner) {}

    protected fun notifyChanged() {
        listener?.invoke()
    }

    companion object {
        fun <T : Any> fromList(list: List<T>, elementType: Int = 0): ListSource<T> =
                ListSource(list, elementType)

        fun <T : Any> fromLiveData(data: LiveData<out List<T>>, elementType: Int = 0): LiveDataSource<T> =
                LiveDataSource(data, elementType)
    }
}
