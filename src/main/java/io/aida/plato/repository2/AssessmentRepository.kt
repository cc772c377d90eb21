/*
 * Keeps a user's assessment answers in a feature repository backed by a per-user answer cache, and
 * sends complete ones to the server. Reads go through getOrCreateItem, which falls back to a local
 * submission with no answers, so answering can start offline. submitAnswers turns a complete
 * submission into a Gson body and posts it to the URL from getItemUrl. On success it passes the
 * object to requester.update before the caller hears back.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.AssessmentSubmission
import io.aida.plato.repository.UserAssessmentAnswerCache
import io.aida.plato.data.loader.FeatureRepository
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.json.JsonBuilder
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * The cache is keyed by context, level, the current user's id and featureId, so answers for
 * different users or features are kept apart.
 */
class AssessmentRepository(
    context: Context,
    featureId: String,
    level: Level
) :
    FeatureRepository<AssessmentSubmission>(
        context,
        featureId,
        level,
        UserAssessmentAnswerCache(context, level, CurrentUser.getUserId(context, level), featureId)
    ){
    /**
     * For item "7" the path is /assessments/7/assessment_results.
     */
    override fun getItemUrl(itemId: String?): String =
            level.buildFeatureJsonUrl(endpoint, String.format("/assessments/%s/assessment_results", itemId))

    override fun getOrCreateItem(itemId: String): AssessmentSubmission? {
        // When super has no item, an offline AssessmentSubmission is built from the id and an empty answers
        // object, so this override never returns null.
        return super.getOrCreateItem(itemId) ?: run {
            // The fallback holds {"assessment_id": itemId, "assessment_answers": {}}.
            val offlineReady = JsonBuilder().apply {
                putString("assessment_id", itemId)
                putObject("assessment_answers", JSONObject())
            }.build()

            AssessmentSubmission(offlineReady)
        }
    }

    override fun submitAnswers(assessmentAnswers: AssessmentSubmission, callback: IndexedCallback<String>) {

        val user = contextProvider.currentUser

        // An incomplete submission returns here without sending a request and without calling
        // either callback method.
        if(!assessmentAnswers.isComplete){
            return
        }


        val url = getItemUrl(assessmentAnswers.key)

        val request = ApiRequestBuilder.create(context.applicationContext, level,
            user)
            .load(url)

        val json =  JsonObject()

        json.add("assessment_id", JsonPrimitive(assessmentAnswers.key))
        // The answers are an org.json object, so they are printed to text and parsed again to get
        // the Gson JsonObject that setJsonObjectBody takes.
        val answersJson = JsonParser().parse(assessmentAnswers.assessmentAnswers.toString()) as JsonObject
        json.add("assessment_answers", answersJson)

        json.add("start_time", JsonPrimitive(assessmentAnswers.startTime))
        json.add("end_time", JsonPrimitive(assessmentAnswers.endTime))
        json.add("assessment_answers", answersJson)


        json.add("device_id", JsonPrimitive(CurrentUser.getDeviceId(context)))

        request.setJsonObjectBody(json)

        request.asString()
            .withResponse()
            .setCallback(object: ResultCallback(level) {
                override fun onError(code: Int, message: String) {
                    // Only the code reaches the caller; the message is dropped.
                    callback.onFailure(code, null)
                }

                override fun onResult(result: String) {
                    // requester.update runs before onSuccess, so the submission has already been
                    // handed on when the caller receives HTTP_OK and the reply text.
                    requester.update(assessmentAnswers)

                    callback.onSuccess(HttpURLConnection.HTTP_OK, result)
                }

            })

    }
}
