/*
 * Summarises one topic's answers: title and score strings that default to "NA", plus a
 * QuestionAnswerList built from the "topic_answers" array.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class TopicAnswersSummary extends JsonModel {
    private final QuestionAnswerList topicAnswers;
    private final String score;
    private final String topicTitle;

    public TopicAnswersSummary(JSONObject json) {
        super(json.toString());
        JsonParser jsonParser = JsonParser.INSTANCE;
        jsonParser.getStringOrDefault(json, "topic_id", "NA");
        String topicTitle = jsonParser.getStringOrDefault(json, "topic_title", "NA");
        // The score stays a string, so a missing score reads "NA" rather than a number.
        String score = jsonParser.getStringOrDefault(json, "score", "NA");
        // The array goes straight to QuestionAnswerList with no null check here, so the behaviour
        // without "topic_answers" depends on JsonParser and that class.
        QuestionAnswerList topicAnswers = new QuestionAnswerList(
                jsonParser.getArray(json, "topic_answers"));

        this.topicAnswers = topicAnswers;
        this.score = score;
        this.topicTitle = topicTitle;
    }

    public final QuestionAnswerList getTopicAnswers() {
        return this.topicAnswers;
    }

    public final String getScore() {
        return this.score;
    }

    public final String getTopicTitle() {
        return this.topicTitle;
    }
}
