/*
 * Adapts the timeline repository's hashtag search to the services layer: each search builds an
 * IndexedCallback that forwards both outcomes to the caller's StatusResponseListener, so callers
 * never see the repository's callback type.
 */
package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.TagList
import io.aida.plato.repository2.IndexedCallback
import io.aida.plato.repository2.TimelineRepository

/**
 * Hashtag suggestions for the posts of one feature.
 */
class HashtagService(context: Context, featureId: String, level: Level) {

    private val timeline = TimelineRepository(context, featureId, level)

    /**
     * The hashtags matching the typed text, through TimelineRepository.searchHashtags.
     */
    fun search(text: String, listener: StatusResponseListener<TagList>) {
        // The callback's index is passed unchanged as the listener's status on success, and its
        // error code is passed unchanged as the status on failure.
        timeline.searchHashtags(text, object : IndexedCallback<TagList>() {
            override fun onSuccess(index: Int, items: TagList) {
                listener.onSuccess(index, items)
            }

            override fun onFailure(errorCode: Int, errors: List<String>?) {
                listener.onFailure(errorCode, errors)
            }
        })
    }
}
