/*
 * Wraps one user's answers to a survey, keyed by survey id, with a completion flag and a dirty
 * flag read into isFlagged.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import org.json.JSONException
import org.json.JSONObject

class SurveyResponse(json : JSONObject) : CachedItem(json.toString()) {
    companion object {
        @Suppress("UNUSED")
        fun create(surveyId: String): SurveyResponse {
            val builder = JsonBuilder()
            builder.putString("survey_id", surveyId)
            // The new response has no is_complete or dirty keys, so it starts incomplete and
            // flagged.
            builder.putObject("survey_answers", JSONObject())
            return SurveyResponse(builder.build())
        }

        fun forSurvey(surveyId: String): SurveyResponse = create(surveyId)
    }

    private val surveyId: String = JsonParser.getString(json, "survey_id")!!

    val surveyAnswers: JSONObject = JsonParser.getObjectOrDefault(json, "survey_answers", JSONObject())

    val complete: Boolean? = JsonParser.getBoolean(json, "is_complete", false)

    val isComplete: Boolean
        get() = complete == true

    /** A response that is still being filled in. */
    val isActive: Boolean
        get() = complete != true

    init {
        // A missing dirty key counts as 1, so only an explicit other value clears the flag.
        isFlagged = JsonParser.getInt(json, "dirty", 1) == 1
    }

    override fun getKey(): String = surveyId

    fun getAnswerFor(id: String): QuestionOptions {
        val keys = surveyAnswers.keys()

        try {
            while (keys.hasNext()) {
                val key = keys.next() as String
                if (key == id) {
                    // A value that is not a JSONObject throws a ClassCastException, which the
                    // catch below does not handle.
                    val answer = surveyAnswers[key] as JSONObject
                    return QuestionOptions(answer)
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }

        // An unanswered question gets options over a new empty object that is not added to
        // surveyAnswers.
        val answer = JSONObject()
        return QuestionOptions(answer)
    }
}
