/*
 * Abstract base for voting on items, where subclasses supply the vote and unvote URLs. addVote and
 * removeVote share one flow: each fails with onFailure(null) when there is no current user.
 * Otherwise it sends the user id as a multipart user field to the URL built from the item's getId2
 * and hands the raw response text to the callback. upvote and removeUpvote only forward to those
 * two.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.AssessmentRequester;
import io.aida.plato.models.ItemReference;
import io.aida.plato.models.Labeled;
import io.aida.plato.models.User;
import io.aida.plato.data.loader.BaseRemoteListRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;

public abstract class VoteRepository extends BaseRemoteListRepository<ItemReference> {
    public VoteRepository(Context context, Level level, AssessmentRequester<ItemReference> upVoteRepository) {
        super(context, level, upVoteRepository);
    }

    protected abstract String getUnvoteUrl(String id);

    protected abstract String getVoteUrl(String id);

    public final void addVote(Labeled likable, final LoadCallback<String> callback) {
        User user = getContextProvider().getCurrentUser();
        // Without a user no request is made, and the callback fails at once on the calling thread.
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        // The subclass builds the URL from the item's getId2 value.
        String url = getVoteUrl(likable.getId2());
        com.koushikdutta.ion.builder.Builders.Any.M request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).head(url)
                .setMultipartParameter("user", user.getId());
        ResultCallback resultCallback = new ResultCallback(getLevel()) {
            @Override
            protected void onError(int code, String message) {
                callback.onFailure(null);
            }

            @Override
            protected void onResponse(String result) {
                // The response body is passed on unparsed; errors drop the code and message.
                callback.onSuccess(result);
            }
        };
        request.asString().withResponse().setCallback(resultCallback);
    }

    public final void removeVote(Labeled likable, final LoadCallback<String> callback) {
        User user = getContextProvider().getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        // Same flow as addVote; only the URL, taken from getUnvoteUrl, differs.
        String url = getUnvoteUrl(likable.getId2());
        com.koushikdutta.ion.builder.Builders.Any.M request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).head(url)
                .setMultipartParameter("user", user.getId());
        ResultCallback resultCallback = new ResultCallback(getLevel()) {
            @Override
            protected void onError(int code, String message) {
                callback.onFailure(null);
            }

            @Override
            protected void onResponse(String result) {
                callback.onSuccess(result);
            }
        };
        request.asString().withResponse().setCallback(resultCallback);
    }

    /*
     * The screens call the two requests under these names as well.
     */
    public final void upvote(Labeled likable, final LoadCallback<String> callback) {
        addVote(likable, callback);
    }

    public final void removeUpvote(Labeled likable, final LoadCallback<String> callback) {
        removeVote(likable, callback);
    }
}
