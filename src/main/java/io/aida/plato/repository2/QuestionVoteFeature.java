/*
 * Adds and removes up-votes on one session's questions. It supplies vote and unvote URLs under
 * sessions/<session>/questions/<item> to the base class, which records votes in a per-user cache.
 * getItemEndpoint is unsupported and throws.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.UserPostUpvoteCache;

public final class QuestionVoteFeature extends FeatureUpVoteBase {
    private final String sessionId;

    public QuestionVoteFeature(Context context, Level level, String featureId, String sessionId) {
        // The vote cache is keyed by the current user id and the session id; no feature id is
        // passed to it.
        super(context, level, featureId, new UserPostUpvoteCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), sessionId));
        this.sessionId = sessionId;
    }

    @Override
    protected String getUnvoteUrl(String itemId) {
        // For session "s1" and question "q7", this gives "sessions/s1/questions/q7/un_up_vote".
        // getVoteUrl ends in "up_vote" instead.
        String path = String.format("sessions/%s/questions/%s/un_up_vote", this.sessionId, itemId);
        return this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), path);
    }

    @Override
    protected String getVoteUrl(String itemId) {
        String path = String.format("sessions/%s/questions/%s/up_vote", this.sessionId, itemId);
        return this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), path);
    }

    @Override
    public String getItemEndpoint(String itemId) {
        // The checked IllegalAccessException is raised without being declared, through the helper
        // below.
        throw sneakyThrow(new IllegalAccessException("should not be used"));
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
