/*
 * Parses a feedback overview. The feedback_cycles array becomes a ConversationSummaryList,
 * ratings.combined supplies my score and self score (default "NA"), ratings.topics becomes a
 * TopicScoreList, and two arrays of ids record completed self evaluations and completed feedback
 * requests. Counts are returned as strings ready for display. getPendingFeedbackCount links the
 * cycles to the completed self evaluation ids. A missing ratings or combined object, topic field
 * or id throws NullPointerException, so a partly valid payload produces no object.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class FeedbackSummary extends JsonModel {

    private final ConversationSummaryList feedbackCycles;
    private final ArrayList<String> completedSelfEvaluations;
    private final ArrayList<String> completedFeedbackRequests;
    private final TopicScoreList topics;
    private final String myScore;
    private final String selfScore;

    public FeedbackSummary(JSONObject json) {
        super(json.toString());

        // feedback cycles
        JSONArray feedbackCyclesArray = JsonParser.INSTANCE.getArray(json, "feedback_cycles");
        feedbackCycles = new ConversationSummaryList(feedbackCyclesArray);

        // ratings
        JSONObject ratings = JsonParser.INSTANCE.getObject(json, "ratings");
        Objects.requireNonNull(ratings);
        // combined sits one level deeper than in EvaluationSummary, and the topics below are read
        // from ratings as well, not from the root.
        JSONObject combined = JsonParser.INSTANCE.getObject(ratings, "combined");
        Objects.requireNonNull(combined);

        myScore = JsonParser.INSTANCE.getStringOrDefault(combined, "my_score", "NA");
        String overallScore = JsonParser.INSTANCE.getStringOrDefault(combined, "overall_score", "NA");
        selfScore = JsonParser.INSTANCE.getStringOrDefault(combined, "self_score", "NA");

        // topics
        JSONArray topicJsonArray = JsonParser.INSTANCE.getArray(ratings, "topics");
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

            // Each topic keeps its constructor order: id, title, my score, overall score, self
            // score.
            topics.add(new TopicScore(topicId, topicTitle, topicScore, topicOverallScore, topicSelfScore));
        }

        // completed self evaluations
        JSONArray completedSelfEvaluationsJsonArray = JsonParser.INSTANCE.getArray(json, "completed_self_evaluations");
        int size = completedSelfEvaluationsJsonArray.length();
        completedSelfEvaluations = new ArrayList<>();

        for (int i = 0; i < size; i++ ) {
            // Entries are read as strings by index. These are the ids that getPendingFeedbackCount
            // matches against each cycle's id.
            String evalId = JsonParser.INSTANCE.getString(completedSelfEvaluationsJsonArray, i);
            Objects.requireNonNull(evalId);
            completedSelfEvaluations.add(evalId);
        }


        // completed feedback requests
        JSONArray completedFeedbackRequestsJsonArray = JsonParser.INSTANCE.getArray(json, "completed_feedback_requests");
        int completedFeedbackRequestSize = completedFeedbackRequestsJsonArray.length();

        completedFeedbackRequests = new ArrayList<>();
        for (int i = 0; i < completedFeedbackRequestSize; i++ ) {
            String feedbackCycleId = JsonParser.INSTANCE.getString(completedFeedbackRequestsJsonArray, i);
            // A null entry stops parsing with NullPointerException, just as in the self evaluation
            // list above.
            Objects.requireNonNull(feedbackCycleId);
            completedFeedbackRequests.add(feedbackCycleId);
        }
    }

    public final String getFeedbackCycleCount() {
        // Example: three cycles give "3". The count is turned into text for direct display.
        return String.valueOf(feedbackCycles.size());
    }

    public final TopicScoreList getTopics() { return topics; }

    public final String getMyScore() { return myScore; }

    public final String getSelfScore() { return selfScore; }

    public final String getPendingFeedbackCount() {
        Iterable cycles = (Iterable)this.feedbackCycles;
        Collection pending = (Collection)(new ArrayList());
        Iterator iterator = cycles.iterator();

        // counts the feedback cycles whose self evaluation is not completed yet
        while(iterator.hasNext()) {
            Object element = iterator.next();
            ConversationSummary cycle = (ConversationSummary)element;
            // contains matches with equals, so ids must match exactly. With cycles A, B and C and
            // completed self evaluations [B], cycles A and C are pending and the result is "2".
            if(!this.completedSelfEvaluations.contains(cycle.getId())) {
                pending.add(element);
            }
        }

        // An empty cycle list gives "0".
        return String.valueOf(((List)pending).size());
    }
}
