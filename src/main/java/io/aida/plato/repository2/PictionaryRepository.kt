/*
 * Sends the requests of a pictionary game feature: creating a game, loading word sets, posting
 * guesses, posting to a game's players, and starting games and clues. Every public method follows
 * the same steps. It returns early with onFailure(emptyList()) when contextProvider.currentUser is
 * null, builds a URL under the feature with level.buildFeatureJsonUrl, sends the request through
 * ApiRequestBuilder, and parses the string response with the project's JsonParser. Game actions
 * yield a GameRoom built from a JSON object, while word sets yield a NamedItemList built from a
 * JSON array. Every failure collapses into an empty list, so callers never see the status code or
 * message.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import io.aida.plato.Level
import io.aida.plato.models.GameRoom
import io.aida.plato.models.NamedItemList
import io.aida.plato.models.GameRoomList
import io.aida.plato.data.loader.BaseRemoteRepository
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class PictionaryRepository(context: Context, level: Level, featureId: String) :
    BaseRemoteRepository<GameRoomList>(
        context, featureId, level, io.aida.plato.repository.PictionaryRepository(
            context, featureId, level
        )
    ) {
    /**
     * Resource path handed to BaseRemoteRepository; it matches the segment used in
     * createPictionary's URL.
     */
    override fun getResourcePath(): String {
        return "pictionaries"
    }

    fun createPictionary(jsonObject: JSONObject, callback: LoadCallback<GameRoom>) {
        val u = contextProvider.currentUser
        if (u == null) {
            // No request is sent without a current user; the empty list carries no error detail.
            callback.onFailure(emptyList())
            return
        }
        // The org.json object is turned into text and reparsed with Gson, because
        // setJsonObjectBody takes a Gson JsonObject; the cast throws if the text is not an object.
        val jsonString = jsonObject.toString()
        val url = level.buildFeatureJsonUrl(endpoint, "pictionaries")
        ApiRequestBuilder.create(context.applicationContext, level, u)
            .post(url)
            .setJsonObjectBody(com.google.gson.JsonParser().parse(jsonString) as JsonObject)
            .asString().withResponse()
            .setCallback(object : ResultCallback(level) {
                override fun onSuccess(result: String) {
                    // This JsonParser is the project's own util class, not the Gson parser, which
                    // is referenced by full name above.
                    val gameRoom = GameRoom(JsonParser.parseObject(result))
                    callback.onSuccess(gameRoom)
                }

                override fun onFailure(code: Int, message: String) {
                    callback.onFailure(
                        emptyList()
                    )
                }
            })
    }

    fun getWordSets(callback: LoadCallback<NamedItemList>) {
        val u = contextProvider.currentUser
        if (u == null) {
            callback.onFailure(
                emptyList()
            )
            return
        }
        // Word sets come from a path beside "pictionaries" under the same feature, not from any
        // particular game.
        val url = level.buildFeatureJsonUrl(endpoint, "pictionary_word_sets")
        ApiRequestBuilder.create(context.applicationContext, level, u)
            .get(url)
            .asString().withResponse()
            .setCallback(object : ResultCallback(level) {
                override fun onSuccess(result: String) {
                    // Parsed as a JSON array, unlike the other methods, which parse a JSON object.
                    val gameRoom = NamedItemList(JsonParser.parseArray(result))
                    callback.onSuccess(gameRoom)
                }

                override fun onFailure(code: Int, message: String) {
                    callback.onFailure(
                        emptyList()
                    )
                }
            })
    }

    fun submitGuess(pictionaryId: String, guess: String, callback: LoadCallback<GameRoom>) {
        val u = contextProvider.currentUser
        if (u == null) {
            callback.onFailure(
                emptyList()
            )
            return
        }
        // For pictionaryId "p7" the path is "pictionaries/p7/pictionary_guesses".
        val url = level.buildFeatureJsonUrl(endpoint, "pictionaries/${pictionaryId}/pictionary_guesses")
        // The body has a single field, e.g. {"text":"cat"} for the guess "cat", built with
        // org.json and then converted to Gson as in createPictionary.
        val jObject = JsonBuilder()
        jObject.putString("text", guess)
        val post = jObject.build().toString()
        ApiRequestBuilder.create(context.applicationContext, level, u)
            .post(url)
            .setJsonObjectBody(com.google.gson.JsonParser().parse(post) as JsonObject)
            .asString().withResponse()
            .setCallback(object : ResultCallback(level) {
                override fun onSuccess(result: String) {
                    val gameRoom = GameRoom(JsonParser.parseObject(result))
                    callback.onSuccess(gameRoom)
                }

                override fun onFailure(code: Int, message: String) {
                    callback.onFailure(
                        emptyList()
                    )
                }
            })
    }

    fun getPlayers(pictionaryId: String, callback: LoadCallback<GameRoom>) {
        val u = contextProvider.currentUser
        if (u == null) {
            callback.onFailure(
                emptyList()
            )
            return
        }
        val url = level.buildFeatureJsonUrl(endpoint, "pictionaries/${pictionaryId}/pictionary_players")
        // A POST with no body; the pictionaryId in the path is the only input, and the reply is
        // read as a whole GameRoom.
        ApiRequestBuilder.create(context.applicationContext, level, u)
            .post(url)
            .asString().withResponse()
            .setCallback(object : ResultCallback(level) {
                override fun onSuccess(result: String) {
                    val gameRoom = GameRoom(JsonParser.parseObject(result))
                    callback.onSuccess(gameRoom)
                }

                override fun onFailure(code: Int, message: String) {
                    callback.onFailure(
                        emptyList()
                    )
                }
            })
    }

    fun startClue(pictionaryId: String, pictionaryClueId: String, callback: LoadCallback<GameRoom>) {
        val u = contextProvider.currentUser
        if (u == null) {
            callback.onFailure(
                emptyList()
            )
            return
        }
        // Both ids go into the path, e.g. "pictionaries/p7/pictionary_clues/c3/start"; no body is
        // sent.
        val url = level.buildFeatureJsonUrl(endpoint, "pictionaries/${pictionaryId}/pictionary_clues/${pictionaryClueId}/start")
        ApiRequestBuilder.create(context.applicationContext, level, u)
            .post(url)
            .asString().withResponse()
            .setCallback(object : ResultCallback(level) {
                override fun onSuccess(result: String) {
                    val gameRoom = GameRoom(JsonParser.parseObject(result))
                    callback.onSuccess(gameRoom)
                }

                override fun onFailure(code: Int, message: String) {
                    callback.onFailure(
                        emptyList()
                    )
                }
            })
    }

    fun startPictionary(pictionaryId: String, callback: LoadCallback<GameRoom>) {
        val u = contextProvider.currentUser
        if (u == null) {
            callback.onFailure(
                emptyList()
            )
            return
        }
        // Posts with no body to "pictionaries/{id}/start" and hands back the room built from the
        // response.
        val url = level.buildFeatureJsonUrl(endpoint, "pictionaries/${pictionaryId}/start")
        ApiRequestBuilder.create(context.applicationContext, level, u)
            .post(url)
            .asString().withResponse()
            .setCallback(object : ResultCallback(level) {
                override fun onSuccess(result: String) {
                    val gameRoom = GameRoom(JsonParser.parseObject(result))
                    callback.onSuccess(gameRoom)
                }

                override fun onFailure(code: Int, message: String) {
                    callback.onFailure(
                        emptyList()
                    )
                }
            })
    }
}
