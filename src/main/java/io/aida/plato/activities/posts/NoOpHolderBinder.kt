/*
 * Holder binder that does nothing, for presenters that need no extra binding.
 */
package io.aida.plato.activities.posts

import com.otaliastudios.elements.Presenter

internal object NoOpHolderBinder: Function2<Presenter.Holder, Int, Unit> {
    override fun invoke(holder: Presenter.Holder, position: Int) {}
}
