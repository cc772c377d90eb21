package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.Post
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.PostManager
import org.json.JSONArray
import java.io.File

/**
 * Creates the posts of one feature for the new post screen, through PostManager.
 */
class PostApi(context: Context, featureId: String, level: Level) {

    private val posts = PostManager(context, featureId, level)

    /**
     * Sends one post: title, text, an optional image, video URL and audio URL, the mentions, the
     * category and sub category, and the session it belongs to. The checks and the request are
     * PostManager.submitPost's.
     */
    fun createPost(title: String?, text: String?, image: File?, videoUrl: String?, audioUrl: String?,
                   mentions: JSONArray?, categoryId: String?, subCategoryId: String?, sessionId: String?,
                   listener: ResponseListener<Post>) {
        posts.submitPost(title, text, image, videoUrl, audioUrl, mentions, categoryId, subCategoryId, sessionId,
                object : LoadCallback<Post>() {
                    override fun onSuccess(items: Post) {
                        listener.onSuccess(items)
                    }

                    override fun onFailure(errors: List<String>?) {
                        listener.onFailure(errors)
                    }
                })
    }
}
