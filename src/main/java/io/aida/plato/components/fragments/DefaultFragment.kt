package io.aida.plato.components.fragments

import io.aida.plato.app.R
import io.aida.plato.base.StarterFragment

/**
 * Placeholder page for features the app has no screen for: an empty page in the "color"
 * argument's background colour.
 */
class DefaultFragment : StarterFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.default_fragment
    }

    override fun initViews() {
        val color = arguments?.getInt("color", 0) ?: 0
        if (color != 0) {
            requireView().findViewById<android.view.View>(R.id.container).setBackgroundColor(color)
        }
    }

    override fun initData() {
    }

    override fun refresh() {
    }

    override fun initViews2() {
        fadeOutProgress()
    }
}
