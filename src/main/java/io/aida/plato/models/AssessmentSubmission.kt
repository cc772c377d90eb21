/*
 * Wraps one stored assessment attempt parsed from JSON, and getKey returns its assessment id. The
 * init block reads every field once, using -1 for a missing start or end time and an empty object
 * for missing answers. duration, hasDuration and findAnswer then work only from those stored
 * fields. The call-form accessors return the same values as the properties under separate JVM
 * names.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONException
import org.json.JSONObject

class AssessmentSubmission(json: JSONObject) : CachedItem(json.toString()) {
    private val assessmentId: String
    @get:JvmName("assessmentAnswersJson")
    val assessmentAnswers: JSONObject
    @get:JvmName("startTimeValue")
    val startTime: Long
    val endTime: Long?
    private val complete: Boolean

    override fun getKey(): String? = assessmentId
    /**
     * Example: a start of 1000 with an end of -1 gives false, so duration returns 0 rather than
     * -1001.
     */
    val hasDuration: Boolean
        get() = (endTime == null || endTime != -1L) && startTime != -1L

    val isComplete: Boolean
        @JvmName("isCompleteFlag") get() = complete

    // The same values in call form, as the list cards read them.
    fun isComplete(): Boolean = complete

    fun hasDuration(): Boolean = hasDuration

    fun getAssessmentAnswers(): JSONObject = assessmentAnswers

    fun getStartTime(): Long = startTime

    /**
     * Scans the answer keys for an exact match and wraps that entry. A missing id yields answers
     * built on an empty object, and a JSONException while reading is rethrown unchecked.
     */
    fun findAnswer(id: String): QuestionAnswers {
        val questionIds = assessmentAnswers.keys()
        try {
            while (questionIds.hasNext()) {
                val questionId = questionIds.next() as String
                if (questionId == id) return QuestionAnswers(
                    assessmentAnswers.get(questionId) as JSONObject
                )
            }
        } catch (ex: JSONException) {
            throw RuntimeException(ex)
        }
        return QuestionAnswers(JSONObject())
    }

    /**
     * Example: a start of 1000 and an end of 4000 give 3000. Whenever hasDuration is false the
     * result is 0.
     */
    val duration: Long
        get() = if (hasDuration) endTime!! - startTime else 0

    init {
        assessmentId = JsonParser.getString(json, "assessment_id")!!
        assessmentAnswers =
            JsonParser.getObjectOrDefault(json, "assessment_answers", JSONObject())
        startTime = JsonParser.getLong(json, "start_time", -1)
        endTime = JsonParser.getLong(json, "end_time", -1)
        complete = JsonParser.getBoolean(json, "is_complete", false)
    }
}
