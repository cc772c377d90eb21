/*
 * Supplies a page-binding callback with an empty body, so a presenter that takes one can be built
 * without any page-level work.
 */
package io.aida.plato.activities.workforce.target_ach_focus

import com.otaliastudios.elements.Element
import com.otaliastudios.elements.Page
import com.otaliastudios.elements.Presenter

object NoOpPageCallback {
    fun onBind(
            page: Page,
            holder: Presenter.Holder,
            element: Element<MutableMap.MutableEntry<String, Int>>
    ) {

    }
}
