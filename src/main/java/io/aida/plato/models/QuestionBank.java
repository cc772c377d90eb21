/*
 * Builds a question bank from JSON, keeping only its list of survey questions; the other fields
 * are read and their values discarded. indexOfQuestion finds a question's place by id through that
 * list.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class QuestionBank extends JsonModel {

    private final SurveyQuestionList questions;

    public QuestionBank(JSONObject jsonObject) {
        super(jsonObject.toString());

        JsonParser.getString(jsonObject, "id");
        JsonParser.getString(jsonObject, "identity");
        JsonParser.getString(jsonObject, "title");
        JsonParser.getString(jsonObject, "description");
        JsonParser.getStringOrDefault(jsonObject, "feature_selection_id", "");
        new StringList(JsonParser.getArray(jsonObject, "cover"));
        // The questions array is handed to SurveyQuestionList as returned, so that list decides
        // what a missing array gives.
        questions = new SurveyQuestionList(JsonParser.getArray(jsonObject, "questions"));
        JsonParser.getBoolean(jsonObject, "is_closed", false);
    }


    public int indexOfQuestion(String questionId) {
        // Delegates to the list's id lookup; what a missing id gives depends on indexOfId.
        return questions.indexOfId(questionId);
    }

    public SurveyQuestionList getQuestions() {
        return questions;
    }

}
