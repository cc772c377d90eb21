package io.aida.plato.components.cards

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.otaliastudios.elements.Element
import com.otaliastudios.elements.Page
import com.otaliastudios.elements.Presenter

/**
 * Presenter for one element type drawn from one card layout. onBind styles the row (holder and
 * position), onClick handles taps on the row, and data fills the row from its item.
 */
open class CardElement<T : Any>(
        context: Context,
        @LayoutRes private val layoutRes: Int,
        private val elementType: Int,
        private val onBind: ((Presenter.Holder, Int) -> Unit)?,
        onClick: ((Page, Presenter.Holder, Element<T>) -> Unit)?,
        private val data: ((View, Presenter.Holder, T) -> Unit)?
) : Presenter<T>(context, onClick) {

    override val elementTypes: Collection<Int> = listOf(elementType)

    override fun onCreate(parent: ViewGroup, elementType: Int): Holder {
        return Holder(layoutInflater.inflate(layoutRes, parent, false))
    }

    override fun onBind(page: Page, holder: Holder, element: Element<T>) {
        onBind?.invoke(holder, holder.adapterPosition)
        val item = element.data ?: return
        data?.invoke(holder.itemView, holder, item)
    }
}
