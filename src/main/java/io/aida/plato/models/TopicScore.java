package io.aida.plato.models;

import q.z.d.j_2;

/**
 * Scores are kept as the strings passed in; nothing here parses or compares them.
 */
public final class TopicScore {
    private final String topicName;
    private final String myScore;
    private final String selfScore;

    public TopicScore(String topicId, String topicName, String myScore, String overallScore, String selfScore) {
        j_2.e(topicId, "topicId");
        j_2.e(topicName, "topicName");
        j_2.e(myScore, "myScore");
        j_2.e(overallScore, "overallScore");
        j_2.e(selfScore, "selfScore");
        this.topicName = topicName;
        this.myScore = myScore;
        this.selfScore = selfScore;
    }

    public final String getMyScore() {
        return this.myScore;
    }

    public final String getSelfScore() {
        return this.selfScore;
    }

    public final String getTopicName() {
        return this.topicName;
    }

}
