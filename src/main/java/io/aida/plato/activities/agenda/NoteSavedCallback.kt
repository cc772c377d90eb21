/*
 * Receives the result of saving a text note; both success and failure are ignored.
 */
package io.aida.plato.activities.agenda

import io.aida.plato.repository2.LoadCallback

class NoteSavedCallback : LoadCallback<String>() {

    override fun onSuccess(data: String) {

    }

    override fun onFailure(errors: List<String>) {

    }
}
