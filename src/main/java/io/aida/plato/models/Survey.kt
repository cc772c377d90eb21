/*
 * Models a survey read from JSON: its question bank, opening and ending texts with audio, and
 * flags for closing, repeat answers and anonymity. Surveys sort newest first by time and match a
 * search string against the title. Question counts and audio urls are drawn from the question
 * bank, and availability is decided against the user's SurveyResponse.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.functional.CollectionFilter
import io.aida.plato.util.functional.FieldMapperBase
import io.aida.plato.util.functional.Predicate
import io.aida.plato.util.json.JsonParser
import java.util.Date
import org.json.JSONObject

@Suppress("MemberVisibilityCanBePrivate")
class Survey constructor(jsonObject : JSONObject) : JsonModel(jsonObject.toString()), Comparable<Survey>, StringMatcher {
    /**
     * typeName, typeName(), eventKey() and TYPE_NAME all give the same string "Survey".
     */
    companion object {
        /**
         * Type name.
         *
         * @return the name for the [Survey] type.
         */
        val typeName = "Survey"

        // The names the survey screens publish and match survey events under.
        fun typeName(): String = typeName

        fun eventKey(): String = typeName

        const val TYPE_NAME = "Survey"
    }

    val identity : String = JsonParser.getString(jsonObject, "identity")!!
    val title : String? = JsonParser.getString(jsonObject, "title")
    private val description : String? = JsonParser.getString(jsonObject, "description")
    private val entityId : String = JsonParser.getStringOrDefault(jsonObject, "feature_selection_id", "")
    private val cover : StringList = StringList(JsonParser.getArray(jsonObject, "cover"))
    val isClosed : Boolean = JsonParser.getBoolean(jsonObject, "is_closed", false)
    val questionBank : QuestionBank = QuestionBank(JsonParser.getObjectOrDefault(jsonObject, "question_bank", JSONObject()))
    /**
     * A missing time becomes the epoch, which places such surveys last in the newest-first order.
     */
    val time : Date = JsonParser.getDate(jsonObject, "time", Date(0))
    val canAnswerAgain : Boolean = JsonParser.getBoolean(jsonObject, "can_answer_again", false)
    val autoRotate : Boolean? = JsonParser.getBoolean(jsonObject, "auto_rotate", false)
    val isAllowAnonymous : Boolean = JsonParser.getBoolean(jsonObject, "allow_anonymous", false)
    val startingTitle : String? = JsonParser.getString(jsonObject, "starting_title")
    val startingDescription : String? = JsonParser.getString(jsonObject, "starting_description")
    val startingAudioUrl : String? = JsonParser.getString(jsonObject, "starting_audio_url")
    val endingTitle : String? = JsonParser.getString(jsonObject, "ending_title")
    val endingDescription : String? = JsonParser.getString(jsonObject, "ending_description")
    val endingAudioUrl : String? = JsonParser.getString(jsonObject, "ending_audio_url")

    override fun matches(filter: String): Boolean {
        // The title must be non-null unless the filter is empty.
        return StringUtils.isEmpty(filter) || this.title!!.toLowerCase().contains(filter.toLowerCase())
    }

    override fun compareTo(other: Survey): Int {
        // Reversed from natural date order: an earlier time returns 1, so sorting puts the latest
        // survey first.
        return if (this.time == other.time) {
            0
        } else {
            if (this.time.before(other.time))
                1
            else
                -1
        }
    }

    /**
     * Gets any audio assets referenced by this survey.
     *
     * @return a list containing the audio URLs.
     */
    fun getAudioUrls(): List<String?> {
        // The mapped list is cast to MutableList so the two survey-level urls can be appended;
        // this relies on CollectionFilter.map returning a mutable list.
        val audioUrls = CollectionFilter.map(questions, QuestionTextMapper()) as MutableList<String?>
        audioUrls.add(startingAudioUrl)
        audioUrls.add(endingAudioUrl)
        // Drops null and blank entries: three questions with one audio url, plus a starting url
        // and no ending url, yield two urls, question urls first.
        return CollectionFilter.select(audioUrls, NonBlankFilter())
    }

    val questions : SurveyQuestionList
        get() = questionBank.questions

    fun getQuestionTotal() : Int {
        return countQuestions()
    }

    val questionTotal : Int
        /**
         * The JvmName keeps this getter from clashing on the JVM with getQuestionTotal() above,
         * which has the same signature.
         */
        @JvmName("questionTotalValue") get() = countQuestions()

    fun countQuestions() : Int {
        return questions.size
    }

    private class QuestionTextMapper : FieldMapperBase<SurveyQuestion, String?>() {
        override fun map(input : SurveyQuestion) : String? {
            return input.audioUrl
        }
    }

    private class NonBlankFilter : Predicate<String?>() {
        override fun test(input : String?) : Boolean {
            return StringUtils.hasText(input)
        }
    }

    fun getQuestionIndex(questionId : String) : Int? {
        // The question bank decides the result, which can be null.
        return this.questionBank.indexOfQuestion(questionId)
    }

    fun hasEndingContent() : Boolean {
        // Only the texts count; an ending audio url alone does not.
        return StringUtils.hasText(endingTitle) || StringUtils.hasText(endingDescription)
    }

    fun hasStartingContent() : Boolean {
        return StringUtils.hasText(startingTitle) || StringUtils.hasText(startingDescription)
    }

    fun isUnavailableFor(response : SurveyResponse?) : Boolean {
        return !isAvailableFor(response)
    }

    fun isAvailableFor(response : SurveyResponse?) : Boolean {
        return (isClosed
                || (!canAnswerAgain && null != response && response.complete!!))
    }
}
