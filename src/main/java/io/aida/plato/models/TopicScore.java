/*
 * Carries one topic's name and two score strings, kept as strings and not parsed. All five
 * constructor arguments must be non-null. Only the topic name, my score and self score are stored
 * and exposed through getters.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

public final class TopicScore {
    private final String topicName;
    private final String myScore;
    private final String selfScore;

    public TopicScore(String topicId, String topicName, String myScore, String overallScore, String selfScore) {
        Intrinsics.checkNotNullParameter(topicId, "topicId");
        Intrinsics.checkNotNullParameter(topicName, "topicName");
        Intrinsics.checkNotNullParameter(myScore, "myScore");
        Intrinsics.checkNotNullParameter(overallScore, "overallScore");
        Intrinsics.checkNotNullParameter(selfScore, "selfScore");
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
