/*
 * A LoadCallback that ignores both the loaded data and any failure messages.
 */
package io.aida.plato.activities.profile

import io.aida.plato.repository2.LoadCallback

class NoOpCallback : LoadCallback<Any>() {
    override fun onSuccess(data: Any) {

    }

    override fun onFailure(messages: List<String>) {

    }
}
