/*
 * Holds one question-and-answer pair from JSON, using the literal NA when the question or the
 * answer is missing.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class QuestionAnswer extends JsonModel {
    private final String question;
    private final String answer;

    public final String getQuestion() {
        return this.question;
    }

    public final String getAnswer() {
        return this.answer;
    }

    public QuestionAnswer(JSONObject json) {
        // The raw object's string form goes to JsonModel first.
        super(json.toString());
        this.question = JsonParser.INSTANCE.getStringOrDefault(json, "question", "NA");
        this.answer = JsonParser.INSTANCE.getStringOrDefault(json, "answer", "NA");
    }
}
