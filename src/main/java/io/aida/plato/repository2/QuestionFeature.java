/*
 * Lists and posts the questions of one session. Fetches go through buildQuery, which ignores the
 * paging cursors and always returns the session's questions URL. postQuestion sends a trimmed
 * title and the device id to that same URL, and parses the response with the base parser into a
 * QuestionList for the caller. Questions are cached per feature and session in QuestionCache.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.models.QuestionList;
import io.aida.plato.models.User;
import io.aida.plato.repository.QuestionCache;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;

public final class QuestionFeature extends BaseRemoteRepository<QuestionList> {
    private final String sessionId;

    @Override
    protected String getResourcePath() {
        // With sessionId "s1", this gives "sessions/s1/questions".
        return "sessions/" + this.sessionId + "/questions";
    }

    public final void postQuestion(String title, final LoadCallback<QuestionList> callback) {
        User user = this.getContextProvider().getCurrentUser();
        // A null, empty or whitespace-only title such as "  " counts as blank and fails without a
        // request.
        boolean blank = title == null || title.trim().length() == 0;

        if (user != null && !blank) {
            // buildQuery is reused to get the post URL. Its arguments are ignored, so the empty
            // strings do not matter.
            ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user).head(this.buildQuery("", ""))
                    .setMultipartParameter("title", title.trim())
                    .setMultipartParameter("device_id", CurrentUser.INSTANCE.getDeviceId(this.getContext())).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
                @Override
                protected void onError(int rc, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onResult(String response) {
                    // The response is parsed as a full question list, so the caller receives the
                    // server's list after posting rather than just the new question.
                    QuestionList questions = QuestionFeature.this.parseJson(response);
                    callback.onSuccess(questions);
                }
            });
        } else {
            callback.onFailure(null);
        }

    }

    @Override
    protected String buildQuery(String before, String after) {
        // The cursors are ignored, so fetching and posting share one feature-scoped URL for the
        // session's questions.
        return this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), this.getResourcePath());
    }

    public QuestionFeature(Context context, String featureId, String sessionId, Level level) {
        super(context, featureId, level, new QuestionCache(context, featureId, sessionId, level));
        this.sessionId = sessionId;
    }
}
