/*
 * Base for item repositories that send vote requests for a Labeled item through ApiRequestBuilder.
 * Subclasses supply the two URLs from the item's getId2 value. downVote and removeDownvote share
 * one flow: they fetch the current user, fail with onFailure(null) when there is none, send the
 * user's id as the multipart parameter "user" and pass the raw response string to the callback.
 * Three alias methods delegate to these two: downvote and addVote call downVote, and removeVote
 * calls removeDownvote.
 */
package io.aida.plato.repository2;

import android.content.Context;

import androidx.annotation.NonNull;

import io.aida.plato.Level;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.models.Labeled;
import io.aida.plato.models.User;
import io.aida.plato.api.cache.AssessmentRequester;
import io.aida.plato.data.loader.BaseRemoteListRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;

import org.jetbrains.annotations.NotNull;

public abstract class LikableVoter extends BaseRemoteListRepository<ItemRecord> {

    /**
     * The AssessmentRequester is passed unchanged to the base list repository.
     */
    public LikableVoter(final Context context, final Level level, final AssessmentRequester<ItemRecord> downVoteRepository) {
        super(context, level, downVoteRepository);
    }

    protected abstract String unDownVoteUrl(String itemId);
    protected abstract String downVoteUrl(String itemId);

    public final void removeDownvote(Labeled likable, @NonNull final LoadCallback<String> callback) {
        final User currentUser = getContextProvider().getCurrentUser();

        if(currentUser == null) {
            callback.onFailure(null);
            return;
        }

        // The URL is keyed by the item's getId2 value, not by any other identifier.
        final String url = unDownVoteUrl(likable.getId2());

        ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser)
                .head(url)
                .setMultipartParameter("user", currentUser.getId())
                .asString()
                .withResponse()
                .setCallback(new ResultCallback(getLevel()) {
                    @Override
                    protected void onFailure(int code, @NotNull String message) {
                        // The code and message are dropped, and the callback receives null.
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        // The raw response string is passed on unparsed.
                        callback.onSuccess(result);
                    }
                });
    }

    public final void downVote(Labeled likable, @NonNull final LoadCallback<String> callback) {
        final User currentUser = getContextProvider().getCurrentUser();
        if(currentUser == null) {
            callback.onFailure(null);
            return;
        }

        // Same flow as removeDownvote; only the URL differs.
        final String url = downVoteUrl(likable.getId2());

        ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser)
                .head(url)
                .setMultipartParameter("user", currentUser.getId())
                .asString()
                .withResponse()
                .setCallback(new ResultCallback(getLevel()) {
                    @Override
                    protected void onFailure(int code, @NotNull String message) {
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        callback.onSuccess(result);
                    }
                });
    }

    /*
     * The screens call the two requests under these names as well.
     */
    public final void downvote(Labeled likable, @NonNull final LoadCallback<String> callback) {
        downVote(likable, callback);
    }

    public final void addVote(Labeled likable, @NonNull final LoadCallback<String> callback) {
        downVote(likable, callback);
    }

    public final void removeVote(Labeled likable, @NonNull final LoadCallback<String> callback) {
        removeDownvote(likable, callback);
    }
}
