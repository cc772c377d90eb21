/*
 * Provides live-session calls for one feature: reading a session, sending reactions, raising and
 * lowering a hand, and getting a stream token. It extends the remote repository with
 * SessionRemoteSource as its source and "sessions" as its resource path. Each network method needs
 * contextProvider's current user and fails at once with onFailure(null) without one; otherwise it
 * sends one request through ApiRequestBuilder. fetch and sendReaction only adapt fetchById and
 * addReaction to ResponseCallback.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.Level
import io.aida.plato.activities.nunify.agenda.livestream.AgoraToken
import io.aida.plato.models.SessionList
import io.aida.plato.repository.SessionRemoteSource
import io.aida.plato.services.ResponseCallback
import io.aida.plato.data.loader.BaseRemoteRepository
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser as JsonUtil

class SessionRepository(
        context: Context,
        featureId: String,
        level: Level
) :
        BaseRemoteRepository<SessionList>(
                context, featureId, level, SessionRemoteSource(context, featureId, level)
        ) {

    override fun getResourcePath(): String = "sessions"
    override fun getVersion() = ""

    /**
     * The session as the raw JSON text of sessions/{id}, for the live session screen.
     */
    fun fetch(sessionId: String, callback: ResponseCallback<String>) {
        // Errors are forwarded unchanged, so the caller sees whatever list fetchById reports,
        // including null.
        fetchById(sessionId, object : LoadCallback<String>() {
            override fun onSuccess(items: String) {
                callback.onSuccess(items)
            }

            override fun onFailure(errors: List<String>?) {
                callback.onFailure(errors)
            }
        })
    }

    /**
     * addReaction for the live session screen; success carries an empty text.
     */
    fun sendReaction(sessionIdentity: String, kind: String, callback: ResponseCallback<String>) {
        addReaction(sessionIdentity, kind, object : LoadCallback<Void?>() {
            override fun onSuccess(items: Void?) {
                callback.onSuccess("")
            }

            override fun onFailure(errors: List<String>?) {
                callback.onFailure(errors)
            }
        })
    }

    /**
     * Posts {"kind": kind} to sessions/{sessionIdentity}/session_reactions; the reply text is
     * ignored and success carries null.
     */
    fun addReaction(sessionIdentity: String, kind: String, callback: LoadCallback<Void?>) {

        val user = contextProvider.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        // The body is built as an org.json object, then printed and parsed again into the Gson
        // JsonObject the request body needs.
        val json =  JsonBuilder()
        json.putString("kind", kind)

        val data = json.build()

        val url = level.buildFeatureJsonUrl(endpoint, "sessions/${sessionIdentity}/session_reactions")
        val request = ApiRequestBuilder.create(context.applicationContext, level,
            user).post(url)



        request.setJsonObjectBody(JsonParser().parse(data.toString()) as JsonObject)
                .asString()
                .withResponse()
                .setCallback(object: ResultCallback(level) {
                    override fun onError(code: Int, message: String) {
                        callback.onFailure(null)
                    }

                    override fun onResult(result: String) {
                        callback.onSuccess(null)
                    }
                })

    }

    /**
     * Posts with no body, and the URL carries the signed-in user's id; for example, session "s1"
     * and user 5 give sessions/s1/session_live_users/5/lower_hand.
     */
    fun lowerHand(sessionIdentity: String, callback: LoadCallback<Void?>) {

        val user = contextProvider.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildFeatureJsonUrl(endpoint, "sessions/${sessionIdentity}/session_live_users/${user.id}/lower_hand")

        ApiRequestBuilder.create(context.applicationContext, level,
                user)
                .post(url)
                .asString()
                .withResponse()
                .setCallback(object : ResultCallback(level) {
                    override fun onError(code: Int, message: String) {
                        callback.onFailure(null)
                    }

                    override fun onResult(result: String) {
                        callback.onSuccess(null)
                    }
                })

    }

    /**
     * Works like lowerHand but ends the path in raise_hand; the reply is ignored here as well.
     */
    fun raiseHand(sessionIdentity: String, callback: LoadCallback<Void?>){
        val user = contextProvider.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildFeatureJsonUrl(endpoint, "sessions/${sessionIdentity}/session_live_users/${user.id}/raise_hand")

        ApiRequestBuilder.create(context.applicationContext, level,
                user)
                .post(url)
                .asString()
                .withResponse()
                .setCallback(object : ResultCallback(level) {
                    override fun onError(code: Int, message: String) {
                        callback.onFailure(null)
                    }

                    override fun onResult(result: String) {
                        callback.onSuccess(null)


                    }
                })
    }

    /**
     * Fetches with load rather than post, and wraps the parsed reply in a token object for the
     * stream.
     */
    fun getStreamToken(sessionIdentity: String, callback: LoadCallback<AgoraToken>) {

        val user = contextProvider.currentUser ?: run {
            callback.onFailure(null)
            return
        }

        val url = level.buildFeatureJsonUrl(endpoint, "sessions/${sessionIdentity}/token_for_stream")

         ApiRequestBuilder.create(context.applicationContext, level,
                user)
                .load(url)
                .asString()
                .withResponse()
                .setCallback(object : ResultCallback(level) {
                    override fun onError(code: Int, message: String) {
                        // As in the other network methods here, the server's code and message are
                        // dropped.
                        callback.onFailure(null)
                    }

                    override fun onResult(result: String) {
                        callback.onSuccess(AgoraToken(JsonUtil.parseObject(result)))

                    }
                })
    }
}
