// Stand-in for otaliastudios Elements (not served by any registry here): only the members this app calls.
package com.otaliastudios.elements.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.otaliastudios.elements.Source

/**
 * A source that follows a LiveData list: it shows the current value, and each new value is
 * told to the adapter while the owner given to the adapter is active.
 */
open class LiveDataSource<T : Any> @JvmOverloads constructor(
        private val data: LiveData<out List<T>>,
        private val elementType: Int = 0
) : Source<T>() {

    override fun onAttach(owner: LifecycleOwner) {
        data.observe(owner, Observer { notifyChanged() })
    }

    override fun getElementCount(): Int = data.value?.size ?: 0

    override fun getData(position: Int): T? = data.value?.get(position)

    override fun getElementType(position: Int): Int = elementType
}
