package io.aida.plato.components.common

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.aida.plato.base.ColorTheme

/**
 * Keeps a screen's theme current: a registered fragment gets its theme settings reloaded and its
 * background restyled every time it resumes, so changes made elsewhere (settings, a new
 * organisation download) show when the user comes back. A fragment is registered once; the
 * registration ends with the fragment.
 */
class ThemeSubscriptions {

    private val registered = HashSet<Fragment>()

    fun register(fragment: Fragment, themer: ColorTheme) {
        if (!registered.add(fragment)) {
            return
        }
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val view = fragment.view
                if (view != null) {
                    themer.loadSettings()
                    themer.styleGradientCard(view)
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                registered.remove(fragment)
            }
        })
    }
}
