/*
 * Ignores upvote results: both the success and failure handlers return without doing anything.
 */
package io.aida.plato.activities.agenda

import io.aida.plato.repository2.IndexedCallback

class UpvoteResultCallback: IndexedCallback<String>() {
    override fun onSuccess(index: Int, data: String) {
        return
    }

    override fun onFailure(index: Int, errorMessages: List<String>?) {
        return
    }

}
