package io.aida.plato.ui.themables

import io.aida.plato.repository2.LoadCallback

/**
 * A screen that gives its host modal an action button: layoutId is the button's icon, and bind
 * runs the action, telling the callback when it is done.
 */
interface ActionableFragment {

    val layoutId: Int

    fun bind(callback: LoadCallback<Any>)
}
