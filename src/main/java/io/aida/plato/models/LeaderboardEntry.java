/*
 * One leaderboard row parsed from JSON, holding the user, the total score and an id. Entries sort
 * by score, highest first.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class LeaderboardEntry extends JsonModel implements Comparable<LeaderboardEntry> {

    private final int totalScore;
    private final String id;
    private final User user;

    /**
     * A user object and an id are required, and each fails its not-null check when missing;
     * total_score defaults to 0.
     */
    public LeaderboardEntry(JSONObject jsonObject) {
        super(jsonObject.toString());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");

        JSONObject userJson = JsonParser.INSTANCE.getObject(jsonObject, "user");
        Intrinsics.checkNotNull(userJson);
        this.user = new User(userJson);
        this.totalScore = JsonParser.INSTANCE.getInt(jsonObject, "total_score", 0);
        String s = JsonParser.INSTANCE.getString(jsonObject, "id");
        Intrinsics.checkNotNull(s);
        this.id = s;
    }

    @Override // java.lang.Comparable
    public int compareTo(LeaderboardEntry other) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        return other.totalScore - this.totalScore;
    }

    public final int getTotalScore() {
        return this.totalScore;
    }

    public final String getId() {
        return this.id;
    }

    public final User getUser() {
        return this.user;
    }

}
