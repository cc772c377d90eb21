/*
 * Uploads completed survey responses for one feature, keyed by survey id. The local
 * UserSurveyAnswerRepository is keyed by the user id, or by the device id when there is no user
 * id, both read at construction; the `!!` throws if both are null. submitItem posts the answers as
 * JSON and marks the stored response clean only after the server accepts it.
 */
package io.aida.plato.repository2

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.SurveyResponseList
import io.aida.plato.models.SurveyResponse
import io.aida.plato.data.loader.BaseItemFeature
import io.aida.plato.util.ApiRequestBuilder
import io.aida.plato.util.ResultCallback

class SurveyAnswerRepository(
    context : Context, featureId : String, level: Level
) :
    BaseItemFeature<SurveyResponse, SurveyResponseList>(
        context, featureId, level,
        io.aida.plato.repository.UserSurveyAnswerRepository(
            context, level,
            (CurrentUser.getUserId(context, level)
                    ?: CurrentUser.getDeviceId(context))!!, featureId),
        true, true
    ) {

    override fun buildEndpoint(itemId: String?): String {
        // Resolved against featureId; survey "s1" gives "/surveys/s1/survey_results".
        return level.buildFeatureJsonUrl(featureId, String.format("/surveys/%s/survey_results", itemId))
    }

    override fun submitItem(surveyAnswers: SurveyResponse, callback: LoadCallback<String>) {
        val u = apiHelper.getCurrentUser()
        // The `!!` throws if complete is null; a false value sends nothing and leaves the callback
        // uncalled.
        if (surveyAnswers.complete!!) {
            val pair = ApiRequestBuilder.create(context.applicationContext, level, u)
                    .head(buildEndpoint(surveyAnswers.key))
                    .apply {
                        val body = JsonObject()
                        body.add("survey_id", JsonPrimitive(surveyAnswers.key))
                        // The answers are reserialised from org.json into Gson; the cast throws
                        // unless they form a JSON object.
                        val answers = JsonParser().parse(surveyAnswers.surveyAnswers.toString())
                        body.add("survey_answers", answers as JsonObject)
                        body.add("device_id", JsonPrimitive(CurrentUser.getDeviceId(context)))
                        setJsonObjectBody(body)
                    }
            pair.asString().withResponse()
                    .setCallback(object : ResultCallback(level) {
                        override fun onFailure(code: Int, message: String) {
                            // Failures pass null and drop both the code and the message.
                            callback.onFailure(null)
                        }

                        override fun onSuccess(result: String) {
                            // markClean runs before the caller is notified, so the stored response
                            // is already updated when onSuccess runs.
                            repository.markClean(surveyAnswers)
                            callback.onSuccess(result)
                        }
                    })
        }
    }
}
