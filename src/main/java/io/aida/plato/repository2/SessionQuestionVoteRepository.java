/*
 * Builds the down-vote and undo URLs for questions within one session. It extends
 * FeatureScopedBase with a SessionQuestionDownvoteRepository cache keyed by user and session. The
 * stored session id and the question id fill the URL path. getItemEndpoint always throws.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.SessionQuestionDownvoteRepository;

import java.util.Arrays;

public final class SessionQuestionVoteRepository extends FeatureScopedBase {
    private final String sessionId;

    public SessionQuestionVoteRepository(Context context, Level level, String featureId, String sessionId) {
        super(context, level, featureId, new SessionQuestionDownvoteRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), sessionId));
        this.sessionId = sessionId;
    }

    @Override
    public String getItemEndpoint(String itemId) {
        // Throws IllegalAccessException through sneakyThrow, so callers get a checked exception
        // even though the method declares none.
        throw sneakyThrow(new IllegalAccessException("should not be used"));
    }

    @Override
    protected String downVoteUrl(String itemId) {
        Level level = getLevel();
        String featureId = getFeatureId();
        // Session "s1" and question "q2" give "sessions/s1/questions/q2/down_vote" under the
        // feature.
        Object[] objArr = new Object[]{this.sessionId, itemId};
        String format = String.format("sessions/%s/questions/%s/down_vote", Arrays.copyOf(objArr, objArr.length));
        return level.buildFeatureJsonUrl(featureId, format);
    }

    @Override
    protected String unDownVoteUrl(String itemId) {
        Level level = getLevel();
        String featureId = getFeatureId();
        Object[] objArr = new Object[]{this.sessionId, itemId};
        String format = String.format("sessions/%s/questions/%s/un_down_vote", Arrays.copyOf(objArr, objArr.length));
        return level.buildFeatureJsonUrl(featureId, format);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the Throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
