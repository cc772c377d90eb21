/*
 * Parses one evaluation summary. The combined ratings object supplies my score and the self score,
 * each defaulting to "NA". Each entry of the topics array becomes a TopicScore in a
 * TopicScoreList. A missing combined object or any missing topic field throws
 * NullPointerException, so the summary is built whole or not at all. The completed_self_evaluation
 * flag defaults to false.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class EvaluationSummary extends JsonModel {

    private final boolean completedSelfEvaluation;
    private final String myScore;
    private final String selfScore;
    private final TopicScoreList topics;

    public EvaluationSummary(JSONObject json) {
        super(json.toString());

        // ratings
        JSONObject ratings = JsonParser.INSTANCE.getObject(json, "combined");
        // combined is read directly from the root here, whereas FeedbackSummary nests it under a
        // ratings object.
        Objects.requireNonNull(ratings);
        myScore = JsonParser.INSTANCE.getStringOrDefault(ratings, "my_score", "NA");
        String overallScore = JsonParser.INSTANCE.getStringOrDefault(ratings, "overall_score", "NA");
        selfScore = JsonParser.INSTANCE.getStringOrDefault(ratings, "self_score", "NA");

        // topics
        JSONArray topicJsonArray = JsonParser.INSTANCE.getArray(json, "topics");
        int topicSize = topicJsonArray.length();
        topics = new TopicScoreList();

        for (int i = 0; i < topicSize; i++ ) {
            JSONObject topicJson = JsonParser.INSTANCE.getObjectAt(topicJsonArray, i);
            Objects.requireNonNull(topicJson);
            String topicId = JsonParser.INSTANCE.getString(topicJson, "topic_id");
            Objects.requireNonNull(topicId);
            String topicTitle = JsonParser.INSTANCE.getString(topicJson, "topic_title");
            Objects.requireNonNull(topicTitle);
            String topicScore = JsonParser.INSTANCE.getString(topicJson, "my_score");
            Objects.requireNonNull(topicScore);
            String topicOverallScore = JsonParser.INSTANCE.getString(topicJson, "overall_score");
            Objects.requireNonNull(topicOverallScore);
            String topicSelfScore = JsonParser.INSTANCE.getString(topicJson, "self_score");
            Objects.requireNonNull(topicSelfScore);

            // The five strings are passed in the order id, title, my score, overall score, self
            // score. Swapping two would mislabel the scores with no error, since all of them are
            // strings.
            topics.add(new TopicScore(topicId, topicTitle, topicScore, topicOverallScore, topicSelfScore));
        }

        completedSelfEvaluation = JsonParser.INSTANCE.getBoolean(json, "completed_self_evaluation", false);
        boolean completedFeedbackRequest = JsonParser.INSTANCE.getBoolean(json, "completed_feedback_request", false);
    }

    public final boolean isCompletedSelfEvaluation() { return completedSelfEvaluation; }
    public final TopicScoreList getTopics() { return topics; }
    public final String getMyScore() { return myScore; }
    public final String getSelfScore() { return selfScore; }
}
