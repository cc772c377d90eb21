/*
 * Supplies a load callback that ignores both the success and failure results.
 */
package io.aida.plato.survey

import io.aida.plato.repository2.LoadCallback

class EmptyStringCallback : LoadCallback<String>() {
    override fun onSuccess(data: String) {

    }

    override fun onFailure(errors: List<String>) {

    }
}
