/*
 * Keeps one ChallengeSubmission per task of a single challenge and uploads the completed ones.
 * FeatureRepository is given a UserChallengeTaskAnswerRepository keyed by the user id read once at
 * construction. getItem reads from that store and substitutes an empty answer when nothing is
 * there, getUrl builds the per-task endpoint, and uploadItem picks a JSON submission or a
 * multipart photo upload. After a successful upload, handle.requestAssessment runs for the
 * submission before the caller's callback is told.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.ChallengeSubmission
import io.aida.plato.models.User
import io.aida.plato.data.loader.FeatureRepository
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonBuilder
import java.io.File
import org.json.JSONObject

class ChallengeTaskRepository(
    context: Context, featureId: String,
    private val challengeId : String, level: Level
) :
    FeatureRepository<ChallengeSubmission>(
        context, featureId, level,
        io.aida.plato.repository.UserChallengeTaskAnswerRepository(
            context, level, CurrentUser.getUserId(context, level), featureId)
    ) {

    override fun getUrl(itemId: String?): String {
        // For challengeId "c1" and itemId "t9" the path is
        // "/challenges/c1/challenge_tasks/t9/challenge_task_answers", resolved against endpoint by
        // level; a null itemId is formatted as the text "null".
        return level.buildFeatureJsonUrl(endpoint, String.format("/challenges/%s/challenge_tasks/%s/challenge_task_answers", challengeId, itemId))
    }

    // Falls back to an empty answer for the task when nothing is stored yet
    override fun getItem(itemId: String): ChallengeSubmission {
        return super.getItem(itemId) ?: let {
            // The placeholder carries the task id and an empty challenge_task_answers object, so
            // callers never get null and can fill in answers directly.
            val zero = JsonBuilder()
            zero.putString("challenge_task_id", itemId)
            zero.putObject("challenge_task_answers", JSONObject())
            val second = zero.build()
            ChallengeSubmission(second)
        }
    }

    override fun uploadItem(item: ChallengeSubmission, callback: IndexedCallback<String>) {
        val u = contextProvider.currentUser
        // An incomplete submission is skipped: no request is made and the callback is never
        // invoked.
        if(item.isComplete) {
            // A null or empty photoUrl means a JSON-only submission; any other value is opened as
            // a local file path.
            if(StringUtils.isNullOrEmpty(item.photoUrl))
                submitAnswerJson(item, callback, u)
            else
                submitAnswerWithPhoto(item, callback, u)
        }
    }

    private fun submitAnswerJson(answer: ChallengeSubmission, callback: IndexedCallback<String>, u: User?) {
        val pair = ApiRequestBuilder.create(context.applicationContext, level, u)
            .head(getUrl(answer.key))
            .apply {
                val body = JsonObject()
                body.add("challenge_task_id", JsonPrimitive(answer.key))
                body.add("moves", JsonPrimitive(answer.moves))
                // assessmentAnswers is an org.json value, so it is serialised and reparsed into a
                // Gson tree; the cast throws unless it parses to a JSON object.
                val answers = JsonParser().parse(answer.assessmentAnswers.toString())
                body.add("challenge_task_answers", answers as JsonObject)
                body.add("device_id", JsonPrimitive(CurrentUser.getDeviceId(context)))
                setJsonObjectBody(body)
            }
        pair.asString().withResponse()
            .setCallback(object : ResultCallback(level) {
                override fun onFailure(code: Int, message: String) {
                    // The server message is dropped; only the status code reaches the caller.
                    callback.onFailure(code, null)
                }

                override fun onSuccess(result: String) {
                    handle.requestAssessment(answer)
                    // Success is reported as 200 whatever status the response carried.
                    callback.onSuccess(200, result)
                }
            })
    }



    private fun submitAnswerWithPhoto(answer: ChallengeSubmission, callback: IndexedCallback<String>, u: User?) {
        val photoFile = File(answer.photoUrl)
        val pair = ApiRequestBuilder.create(context.applicationContext, level, u)
            .head(getUrl(answer.key))
            .setMultipartFile("photo", "image/png", photoFile)
        pair.asString().withResponse()
            .setCallback(object : ResultCallback(level) {
                override fun onFailure(code: Int, message: String) {
                    callback.onFailure(code, null)
                }

                override fun onSuccess(result: String) {
                    handle.requestAssessment(answer)
                    callback.onSuccess(200, result)
                }
            })
    }

}
