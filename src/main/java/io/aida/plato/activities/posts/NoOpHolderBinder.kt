package io.aida.plato.activities.posts

import com.otaliastudios.elements.i_2

/**
 * Holder binder that does nothing, for cards that need no extra per-position binding.
 */
internal object NoOpHolderBinder: Function2<i_2.a_2, Int, Unit> {
    override fun invoke(holder: i_2.a_2, position: Int) {}
}
