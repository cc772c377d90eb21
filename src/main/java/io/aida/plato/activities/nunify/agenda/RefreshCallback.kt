/*
 * Load callback for refreshes whose success and failure handlers both do nothing.
 */
package io.aida.plato.activities.nunify.agenda

import io.aida.plato.repository2.LoadCallback

class RefreshCallback internal constructor() : LoadCallback<Void>() {
    override fun onSuccess(value: Void?) {
    }

    override fun onFailure(messages: List<String>) {
    }

}
