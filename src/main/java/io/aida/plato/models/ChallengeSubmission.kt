/*
 * Holds one challenge-task submission parsed from JSON, and getKey returns the challenge task id.
 * The init block reads every field once, using an empty object for missing answers, false for
 * completion and -1 for missing moves. findAnswer later looks up one question's answer in that
 * object.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONException
import org.json.JSONObject

class ChallengeSubmission(json: JSONObject) : CachedItem(json.toString()) {
    private val challengeTaskId: String
    val assessmentAnswers: JSONObject
    private val complete: Boolean
    val photoUrl: String?
    val moves: Int?

    override fun getKey(): String? = challengeTaskId

    val isComplete: Boolean
        get() = complete

    init {
        challengeTaskId = JsonParser.getString(json, "challenge_task_id")!!
        assessmentAnswers =
            JsonParser.getObjectOrDefault(json, "assessment_answers", JSONObject())
        complete = JsonParser.getBoolean(json, "is_complete", false)
        photoUrl = JsonParser.getString(json, "photo_url")
        moves = JsonParser.getInt(json, "moves", -1)
    }

    /**
     * Returns the entry whose key equals id, wrapped as a QuizAnswer, or one built on an empty
     * object when the id is absent. A JSONException while reading is rethrown unchecked.
     */
    fun findAnswer(id: String): QuizAnswer {
        val questions = assessmentAnswers.keys()
        try {
            while (questions.hasNext()) {
                val questionId = questions.next() as String
                if (questionId == id) return QuizAnswer(assessmentAnswers.get(questionId) as JSONObject)
            }
        } catch (ex: JSONException) {
            throw RuntimeException(ex)
        }
        return QuizAnswer(JSONObject())
    }
}
