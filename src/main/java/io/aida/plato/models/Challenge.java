/*
 * Builds a challenge model from JSON, keeping its identity, title, cover images, task list and
 * time. The raw JSON string is passed to JsonModel. Challenges compare by time so that sorting
 * puts the most recent first.
 */
package io.aida.plato.models;

import java.util.Date;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class Challenge extends JsonModel implements Comparable<Challenge> {
    @NotNull
    private final String title;
    @NotNull
    private final String identity;
    @NotNull
    private final StringList cover;
    @NotNull
    private final ChallengeTaskList challengeTasks;

    private final Date time;


    /**
     * Sorts by time descending: if this challenge's time is before the other's, it returns 1, so
     * the later one comes first. Equal times, or both null, give 0. If only this time is null,
     * before() throws; if only the other's is null, before(null) throws too.
     */
    @Override
    public int compareTo(@NotNull Challenge another) {
        if (Intrinsics.areEqual(this.time, another.time)) {
            return 0;
        } else {
            return this.time.before(another.time) ? 1 : -1;
        }
    }

    @NotNull
    public final ChallengeTaskList getChallengeTasks() {
        return this.challengeTasks;
    }

    @NotNull
    public final StringList getCover() {
        return this.cover;
    }

    /**
     * The cover counts as present when the parsed StringList has at least one entry.
     */
    public final boolean hasCover() {
        return !this.cover.isEmpty();
    }

    @NotNull
    public final String getIdentity() {
        return this.identity;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public Challenge(@NotNull JSONObject json) {
        super(json.toString());

        // Identity and title are required: checkNotNull throws when either key yields null.
        String identity = JsonParser.INSTANCE.getString(json, "identity");
        Intrinsics.checkNotNull(identity);
        this.identity = identity;
        this.challengeTasks = new ChallengeTaskList(JsonParser.INSTANCE.getArray(json, "challenge_tasks"));
        this.cover = new StringList(JsonParser.INSTANCE.getArray(json, "cover"));
        String title = JsonParser.INSTANCE.getString(json, "title");
        Intrinsics.checkNotNull(title);
        this.title = title;
        JsonParser.INSTANCE.getString(json, "description");
        JsonParser.INSTANCE.getBoolean(json, "is_closed", false);
        // Time comes from JsonParser.getDate and is not null-checked, so compareTo relies on it.
        this.time = JsonParser.INSTANCE.getDate(json, "time");
    }
}
