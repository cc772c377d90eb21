/*
 * Builds one selectable option of a question from JSON, keeping its id, label, image, correctness
 * and branching data. Only "id" is required; the other strings may be null if the parser finds
 * nothing. getKey reuses the option text, so two options with equal text share a key.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class AnswerOption extends JsonModel {

    private final String id;
    private final String option;
    private final String imageUrl;
    private final boolean isCorrectAnswer;
    private String toQuestionId;
    private boolean endOfSurvey;

    public AnswerOption(JSONObject jsonObject) {
        super(jsonObject.toString());

        // A null id makes construction throw, so every option has an id for getId.
        id = Objects.requireNonNull(JsonParser.getString(jsonObject, "id"));
        option = JsonParser.getString(jsonObject, "option");
        imageUrl = JsonParser.getString(jsonObject, "image_url");
        isCorrectAnswer = JsonParser.getBoolean(jsonObject, "is_correct_answer", false);
        // Position and points are read but their values are discarded.
        JsonParser.getInt(jsonObject, "position", 0);
        JsonParser.getInt(jsonObject, "points", 0);
        // May be null; callers read it alongside isEndOfSurvey, which defaults to false.
        toQuestionId = JsonParser.getString(jsonObject, "to_question_id");
        endOfSurvey = JsonParser.getBoolean(jsonObject, "end_of_survey", false);
    }

    public boolean isEndOfSurvey() {
        return endOfSurvey;
    }

    public String getOption() {
        return option;
    }

    public String getToQuestionId() {
        return toQuestionId;
    }

    public boolean isCorrectAnswer() {
        return isCorrectAnswer;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The answer key: the option's text. */
    public String getKey() {
        return getOption();
    }
}
