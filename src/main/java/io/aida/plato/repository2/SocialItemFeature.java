/*
 * Base class for features whose items can be liked, unliked, commented on and fetched. Each public
 * method gets a URL from a subclass hook and builds a request for the current user. Every error
 * maps to a null failure on the LoadCallback. A success passes either the raw body or a parsed
 * list. Liking, unliking and commenting check for a signed-in user first, but the fetch methods do
 * not. A subclass that does not support an operation throws from its hook, so the public method
 * throws before any request is made.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseRemoteListRepository;
import io.aida.plato.models.Chattable;
import io.aida.plato.models.ItemViewRecord;
import io.aida.plato.models.CommentList;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.api.cache.AssessmentRequester;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONArray;

public abstract class SocialItemFeature extends BaseRemoteListRepository<ItemViewRecord> {

    public SocialItemFeature(Context context, Level level, AssessmentRequester<ItemViewRecord> repository) {
        // The given requester becomes the base repository's store for ItemViewRecord entries.
        super(context, level, repository);
    }

    /**
     * Sends the user id as the "user" multipart field and returns the raw response body.
     * unlikeItem below differs only in taking its URL from unlikeUrl.
     */
    public final void likeItem(Chattable likable, final LoadCallback<String> callback) {
        User user = getContextProvider().getCurrentUser();
        // With no signed-in user, no request is made and the caller gets a null failure.
        if (user == null) {
            callback.onFailure(null);
        }
        else {
            String url = likeUrl(likable.getId());
            ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user).head(url).setMultipartParameter("user", user.getId()).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
                @Override
                protected void onError(int rc, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onResult(String response) {
                    callback.onSuccess(response);
                }
            });
        }
    }

    public final void unlikeItem(Chattable likable, final LoadCallback<String> callback) {
        User user = getContextProvider().getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
        }
        else {
            String url = unlikeUrl(likable.getId());
            ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user).head(url).setMultipartParameter("user", user.getId()).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
                @Override
                protected void onError(int rc, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onResult(String response) {
                    callback.onSuccess(response);
                }
            });
        }
    }

    public final void postComment(String id, String text, JSONArray mentions, final LoadCallback<String> callback) {
        User user = getContextProvider().getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
        }
        else if (StringUtils.isBlank(text)) {
            callback.onFailure(null);
        }
        else {
            String url = commentUrl(id);
            Builders.Any.M request = ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user).head(url).setMultipartParameter("user", user.getId()).setMultipartParameter("text", text);
            // Mentions are sent as JSON text and left out of the request entirely when null.
            if (mentions != null) {
                request.setMultipartParameter("mentions", mentions.toString());
            }

            request.asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
                @Override
                protected void onError(int rc, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onResult(String response) {
                    callback.onSuccess(response);
                    // The comment action is recorded only after a successful post, and only after
                    // the caller has been notified.
                    CurrentUser.INSTANCE.notifyAction(SocialItemFeature.this.getContext(), AppConfig.COMMENT.getKey());
                }
            });
        }
    }

    public final void fetchItem(String id, final LoadCallback<CommentList> callback) {
        // The user is not checked here, so the request is built with whatever getCurrentUser
        // returns, including null.
        User user = getContextProvider().getCurrentUser();
        String url = commentsUrl(id);
        ApiRequestBuilder.create(this.getContext().getApplicationContext(),
                this.getLevel(), user).head(url).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
            @Override
            protected void onError(int rc, String message) {
                callback.onFailure(null);
            }

            @Override
            protected void onResult(String response) {
                // The body must be a JSON array, which is wrapped as a CommentList. fetchSummary
                // below follows the same pattern but builds a UserList.
                callback.onSuccess(new CommentList(JsonParser.INSTANCE.parseArray(response)));
            }
        });
    }

    public final void fetchRawItem(String id, final LoadCallback<String> callback) {
        User user = getContextProvider().getCurrentUser();
        // The default itemUrl throws, so fetchRawItem works only in subclasses that override it.
        String url = itemUrl(id);
        ApiRequestBuilder.create(this.getContext().getApplicationContext(),
                this.getLevel(), user).head(url).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
            @Override
            protected void onError(int rc, String message) {
                callback.onFailure(null);
            }

            @Override
            protected void onResult(String response) {
                callback.onSuccess(response);
            }
        });
    }

    public final void fetchSummary(String id, final LoadCallback<UserList> callback) {
        User user = getContextProvider().getCurrentUser();
        String url = summaryUrl(id);
        ApiRequestBuilder.create(this.getContext().getApplicationContext(),
                this.getLevel(), user).head(url).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
            @Override
            protected void onError(int rc, String message) {
                callback.onFailure(null);
            }

            @Override
            protected void onResult(String response) {
                callback.onSuccess(new UserList(JsonParser.INSTANCE.parseArray(response)));
            }
        });
    }

    @Override
    public String getItemEndpoint(String itemId) {
        // The item endpoint reuses the like URL, so a subclass whose likeUrl throws also makes
        // this method throw.
        return likeUrl(itemId);
    }

    protected abstract String likeUrl(String itemId);

    protected abstract String unlikeUrl(String itemId);

    protected abstract String commentUrl(String itemId);

    protected abstract String commentsUrl(String itemId);

    protected abstract String summaryUrl(String itemId);

    protected String itemUrl(String id) {
        // Raw item fetching is unsupported unless a subclass overrides this method.
        throw new IllegalArgumentException();
    }
}
