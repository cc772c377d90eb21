package io.aida.plato.repository2;

import android.content.Context;

import androidx.annotation.NonNull;

import g.q.b.d0.e_2;

import io.aida.plato.Level;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.models.Labeled;
import io.aida.plato.models.User;
import io.aida.plato.api.cache.AssessmentRequester;
import io.aida.plato.data.loader.BaseRemoteListRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Base for remote like and down-vote requests. Subclasses supply the endpoint URL for each action.
 */
public abstract class LikableVoter extends BaseRemoteListRepository<ItemRecord> {

    public LikableVoter(final Context context, final Level level, final AssessmentRequester<ItemRecord> downVoteRepository) {
        super(context, level, downVoteRepository);
    }

    protected abstract String likeUrl(String itemId);
    protected abstract String downVoteUrl(String itemId);

    public final void like(Labeled likable, @NonNull final LoadCallback<String> callback) {
        final User currentUser = getContextProvider().getCurrentUser();

        // Without a signed-in user, no request is sent and the callback fails with null.
        if(currentUser == null) {
            callback.onFailure(null);
            return;
        }

        // The URL is built from the item's getId2() value.
        final String url = likeUrl(likable.getId2());

        ((e_2) ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser)
                .head(url)
                .c("user", currentUser.getId()))
                .l()
                .j()
                .e(new ResultCallback(getLevel()) {
                    @Override
                    protected void onFailure(int code, @NotNull String message) {
                        // The HTTP code and message are dropped, so callers only see a null
                        // failure.
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        // The raw response body is passed on without parsing.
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

        // Same flow as like; only the URL differs.
        final String url = downVoteUrl(likable.getId2());

        ((e_2) ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser)
                .head(url)
                .c("user", currentUser.getId()))
                .l()
                .j()
                .e(new ResultCallback(getLevel()) {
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
}
