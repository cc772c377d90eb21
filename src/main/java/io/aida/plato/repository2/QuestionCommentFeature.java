/*
 * Points the shared social-item operations at the questions of one session. Comments are posted
 * and listed under sessions/<session>/questions/<item>, and a raw item is fetched from posts/<id>.
 * The like, unlike and summary hooks throw, so those operations fail when they are called. The
 * session id is fixed at construction, and the comment store is keyed by user and feature.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.QuestionCommentRepository;

public final class QuestionCommentFeature extends FeatureScopedList {
    private final String sessionId;

    @Override
    protected String likeUrl(String itemId) {
        // sneakyThrow lets the checked IllegalAccessException escape without a throws clause, so
        // likeItem raises it directly from the URL lookup before any request is sent.
        throw sneakyThrow(new IllegalAccessException("Should not be used"));
    }

    @Override
    protected String unlikeUrl(String itemId) {
        throw sneakyThrow(new IllegalAccessException("Should not be used"));
    }

    @Override
    protected String commentUrl(String itemId) {
        // For session "s1" and question "q7", this gives "sessions/s1/questions/q7/comment".
        // commentsUrl differs only in the plural "comments".
        String path = String.format("sessions/%s/questions/%s/comment", this.sessionId, itemId);
        return this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), path);
    }

    @Override
    protected String commentsUrl(String itemId) {
        String path = String.format("sessions/%s/questions/%s/comments", this.sessionId, itemId);
        return this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), path);
    }

    @Override
    protected String summaryUrl(String itemId) {
        throw sneakyThrow(new IllegalAccessException("Should not be used"));
    }

    @Override
    protected String itemUrl(String id) {
        // This path is not scoped to the session, unlike the comment paths.
        return this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), "posts/" + id);
    }

    public QuestionCommentFeature(Context context, Level level, String featureId, String sessionId) {
        super(context, level, featureId, new QuestionCommentRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
        this.sessionId = sessionId;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
