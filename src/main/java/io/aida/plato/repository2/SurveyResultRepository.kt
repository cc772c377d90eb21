/*
 * Stores one SurveyResponse per survey through SurveyResultStore, keyed by the user id read at
 * construction, and uploads the completed ones. getItem reads the store and substitutes an empty
 * response, getUrl builds the survey results path, and uploadItem sends the answers and the device
 * id as JSON. On success, handle.requestAssessment runs for the response before the callback
 * receives a fixed 200.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.SurveyResponse
import io.aida.plato.data.loader.FeatureRepository
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback
import io.aida.plato.util.json.JsonBuilder
import org.json.JSONObject

class SurveyResultRepository(
    context: Context, featureId: String, level: Level
) :
    FeatureRepository<SurveyResponse>(
        context, featureId, level,
        io.aida.plato.repository.SurveyResultStore(context, level, CurrentUser.getUserId(context, level), featureId)
    ) {

    override fun getUrl(itemId: String): String {
        // For itemId "s1" the path is "/surveys/s1/survey_results", resolved against endpoint by
        // level.
        return level.buildFeatureJsonUrl(endpoint, String.format("/surveys/%s/survey_results", itemId))
    }

    // Falls back to an empty response for the survey when nothing is stored yet
    override fun getItem(itemId: String): SurveyResponse {
        return super.getItem(itemId) ?: let {
            // The placeholder holds the survey id and an empty survey_answers object, so callers
            // always receive a response they can fill in.
            val zero = JsonBuilder()
            zero.putString("survey_id", itemId)
            zero.putObject("survey_answers", JSONObject())
            val second = zero.build()
            SurveyResponse(second)
        }
    }

    override fun uploadItem(surveyAnswers: SurveyResponse, callback: IndexedCallback<String>) {
        val u = contextProvider.currentUser
        // The `!!` throws when complete is null; when it is false, nothing is sent and the
        // callback never fires.
        if (surveyAnswers.complete!!) {
            val pair = ApiRequestBuilder.create(context.applicationContext, level, u)
                    .head(getUrl(surveyAnswers.key))
                    .apply {
                        val body = JsonObject()
                        body.add("survey_id", JsonPrimitive(surveyAnswers.key))
                        // The org.json answers are reparsed into a Gson tree; the cast throws
                        // unless they are a JSON object.
                        val answers = JsonParser().parse(surveyAnswers.surveyAnswers.toString())
                        body.add("survey_answers", answers as JsonObject)
                        body.add("device_id", JsonPrimitive(CurrentUser.getDeviceId(context)))
                        setJsonObjectBody(body)
                    }
            pair.asString().withResponse()
                    .setCallback(object : ResultCallback(level) {
                        override fun onFailure(code: Int, message: String) {
                            // Only the status code is forwarded; the message is replaced by null.
                            callback.onFailure(code, null)
                        }

                        override fun onSuccess(result: String) {
                            handle.requestAssessment(surveyAnswers)
                            callback.onSuccess(200, result)
                        }
                    })
        }
    }
}
