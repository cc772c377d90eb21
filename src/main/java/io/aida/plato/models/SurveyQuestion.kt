/*
 * Parses a survey or quiz question from JSON, ranks it by position through RankedModel, and maps
 * the numeric question_type to kind flags. isAnswerCorrect grades a QuizAnswer against the options
 * marked correct, and equality is defined as compareTo returning zero. The audio file name is
 * derived from the audio URL.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class SurveyQuestion(jsonObject: JSONObject) : RankedModel<SurveyQuestion>(jsonObject.toString()){

    val id: String
    val questionText : String?
    val imageUrl : String
    val audioUrl: String
    val options : AnswerOptionList
    private val position: Int
    private val questionType: Int
    val isMandatory : Boolean

    init {
        // A null id makes the !! throw, so the question cannot be built without one.
        id = JsonParser.getString(jsonObject, "id")!!
        questionText = JsonParser.getString(jsonObject, "question")
        position = JsonParser.getInt(jsonObject, "position", 0)
        questionType = JsonParser.getInt(jsonObject, "question_type", 0)
        imageUrl = JsonParser.getStringOrDefault(jsonObject, "question_image_url", "")
        audioUrl = JsonParser.getStringOrDefault(jsonObject, "audio_url", "")
        isMandatory = JsonParser.getBoolean(jsonObject, "is_mandatory", false)
        options = AnswerOptionList(JsonParser.getArray(jsonObject, "options"))
    }

    /**
     * Position defaults to 0, so questions without one rank together.
     */
    override fun rank(): Int {
        return position
    }

    /**
     * A missing question_type defaults to 0, which reads as a rating question. Any value other
     * than 0, 1, 2 or 4 sets none of these four flags.
     */
    val isSingleChoice: Boolean
        get() = questionType == 2

    val isMultipleChoice: Boolean
        get() = questionType == 4

    val isOpenText: Boolean
        get() = questionType == 1

    val isRating: Boolean
        get() = questionType == 0

    override fun equals(obj: Any?): Boolean {
        return obj is SurveyQuestion && this.compareTo(obj) == 0
    }

    /**
     * Every non-single-choice type uses the option-set check: each correct option id must appear
     * in the answer, and the answer must hold exactly as many ids. For example, with correct
     * options {a, c}, the answers [a, c] pass, [a] fails on the missing c, and [a, c, d] fails on
     * the count.
     */
    fun isAnswerCorrect(challengeTaskAnswer: QuizAnswer): Boolean {
        // Single choice is a case-insensitive text match against a correct option with non-empty text.
        if (isSingleChoice) {
            for (option in options) {
                if (option.isCorrectAnswer() && StringUtils.isNotEmpty(option.option) && option.option!!.toLowerCase().equals(challengeTaskAnswer.answerText!!.toLowerCase())) {
                    return true
                }
            }
            return false
        } else {
            var optionsToCheck = 0
            for (option in options) {
                if (option.isCorrectAnswer()) {
                    optionsToCheck++
                    if (!challengeTaskAnswer.options.contains(option.id)) {
                        return false
                    }
                }
            }

            if (optionsToCheck != challengeTaskAnswer.options.size) {
                return false
            }
        }

        return true
    }

    /**
     * JvmName keeps this getter from clashing with getAudioFileName on the JVM.
     */
    val audioFileName: String?
        @JvmName("audioFileNameValue") get() = getAudioFileName()

    // The options under the names the survey screens use.
    fun optionCollection(): AnswerOptionList = options

    val questionBankOptions: AnswerOptionList
        get() = options

    /**
     * Keeps the URL from "survey_audio/" onward, with slashes turned into underscores. For
     * example, "x/survey_audio/q1/a.mp3" gives "survey_audio_q1_a.mp3". The result is null when
     * the marker is absent.
     */
    fun getAudioFileName(): String? {
        val start = audioUrl.indexOf("survey_audio/")
        return if (audioUrl != null && start >= 0) audioUrl.substring(
            start,
            audioUrl.length
        )
            .replace('/', '_') else null
    }

    /**
     * Gives 1 for a correct option and 0 for an incorrect one or an id that is not found.
     */
    fun getOptionSelected(optionId: String): Int {
        for (option in options) {
            if (option.id == optionId) {
                return if (option.isCorrectAnswer()) 1 else 0
            }
        }
        return 0
    }
}
