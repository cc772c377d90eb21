/*
 * Extends the social timeline repository with calls on individual posts and a separate drafts
 * read. buildQuery produces the level's published URL, while loadItem fetches the drafts URL and
 * parses the reply into a Timeline. The remove and publish calls build nested instagram_tags or
 * twitter_tags paths from a post's social id, tag id and id, then send them through
 * ApiRequestBuilder's delete or post. Each call needs a current user and otherwise fails with
 * onFailure(null) without making a request.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.InstagramPost;
import io.aida.plato.models.Timeline;
import io.aida.plato.models.TwitterItem;
import io.aida.plato.models.User;
import io.aida.plato.repository.SocialRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

public final class SocialFeature extends BaseRemoteRepository<Timeline> {
    public SocialFeature(Context context, String feature_id, Level level) {
        super(context, feature_id, level, new SocialRepository(context, feature_id, level));
    }

    /**
     * Drafts URL built from the level, feature endpoint, social path, paging bounds and the
     * version from getVersion; only loadItem calls it.
     */
    private final String buildUrl(String before, String after) {
        return getLevel().draftsUrl(getEndpoint(), getResourcePath(), before, after, getVersion());
    }

    @Override
    protected String buildQuery(String before, String after) {
        // getCurrentUser may return null here, which the first condition handles before isAdmin is
        // read.
        User currentUser = getContextProvider().getCurrentUser();
        // Admins and other users both get the published listing
        if (currentUser == null || !currentUser.isAdmin()) {
            return this.getLevel().publishedUrl(getEndpoint(), getResourcePath(), before, after, getVersion());
        } else {
            return this.getLevel().publishedUrl(getEndpoint(), getResourcePath(), before, after, getVersion());
        }
    }

    public final void loadItem(final LoadCallback<Timeline> callback) {
        final User currentUser = getContextProvider().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
        } else {
            // Empty before and after strings are passed as both paging bounds.
            String url = this.buildUrl("", "");
            // Unlike the remove and publish calls, this one builds its request with the
            // application context and ApiRequestBuilder.head.
            ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser).head(url).asString().withResponse().setCallback(new ResultCallback(getLevel()) {
                @Override
                protected void onFailure(int statusCode, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    // The reply is parsed as a JSON array and wrapped in a new Timeline.
                    Timeline entity = new Timeline(JsonParser.INSTANCE.parseArray(result));
                    callback.onSuccess(entity);
                }
            });
        }

    }

    public final void removeInstagramPost(InstagramPost post, final LoadCallback<Boolean> callback) {
        final User currentUser = getContextProvider().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
        } else {
            // For a post with social id 3, tag id 5 and id 8 the path is
            // social/3/instagram_tags/5/instagram_posts/8, which buildFeatureJsonUrl then joins to
            // the feature endpoint.
            String url = String.format("%s/%s/instagram_tags/%s/instagram_posts/%s", Arrays.copyOf(new Object[]{this.getResourcePath(), post.getSocialId(), post.getTagId(), post.getId()}, 4));
            url = this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), url);
            // The reply body is not read; success alone yields Boolean.TRUE.
            ApiRequestBuilder.create(getContext(), getLevel(), currentUser).delete(url).asString().withResponse().setCallback(new ResultCallback(getLevel()) {
                @Override
                protected void onFailure(int statusCode, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    callback.onSuccess(Boolean.TRUE);
                }
            });
        }

    }

    public final void removeTwitterPost(TwitterItem post, final LoadCallback<Boolean> callback) {
        final User currentUser = getContextProvider().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
        } else {
            // Same shape as the Instagram removal but with twitter_tags and tweets segments, for
            // example social/3/twitter_tags/5/tweets/8.
            String url = String.format("%s/%s/twitter_tags/%s/tweets/%s", Arrays.copyOf(new Object[]{this.getResourcePath(), post.getSocialId(), post.getTagId(), post.getId()}, 4));
            url = this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), url);
            ApiRequestBuilder.create(getContext(), getLevel(), currentUser).delete(url).asString().withResponse().setCallback(new ResultCallback(getLevel()) {
                @Override
                protected void onFailure(int statusCode, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    callback.onSuccess(Boolean.TRUE);
                }
            });
        }

    }

    public final void publishInstagramPost(InstagramPost post, final LoadCallback<Boolean> callback) {
        final User currentUser = getContextProvider().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
        } else {
            // The publish path is the removal path plus /publish, so the same post ids address
            // both calls.
            String url = String.format("%s/%s/instagram_tags/%s/instagram_posts/%s/publish", Arrays.copyOf(new Object[]{this.getResourcePath(), post.getSocialId(), post.getTagId(), post.getId()}, 4));
            url = this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), url);
            // Publishing goes through post rather than delete; the response body is ignored, as in
            // the removals.
            ApiRequestBuilder.create(getContext(), getLevel(), currentUser).post(url).asString().withResponse().setCallback(new ResultCallback(getLevel()) {
                @Override
                protected void onFailure(int statusCode, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    callback.onSuccess(Boolean.TRUE);
                }
            });
        }

    }

    public final void publishTwitterPost(TwitterItem post, final LoadCallback<Boolean> callback) {
        final User currentUser = getContextProvider().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
        } else {
            // Twitter counterpart of publishInstagramPost:
            // social/{socialId}/twitter_tags/{tagId}/tweets/{id}/publish.
            String url = String.format("%s/%s/twitter_tags/%s/tweets/%s/publish", Arrays.copyOf(new Object[]{this.getResourcePath(), post.getSocialId(), post.getTagId(), post.getId()}, 4));
            url = this.getLevel().buildFeatureJsonUrl(this.getEndpoint(), url);
            ApiRequestBuilder.create(getContext(), getLevel(), currentUser).post(url).asString().withResponse().setCallback(new ResultCallback(getLevel()) {
                @Override
                protected void onFailure(int statusCode, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    callback.onSuccess(Boolean.TRUE);
                }
            });
        }

    }

    /**
     * The social segment starts every path and URL built in this class.
     */
    @Override
    protected String getResourcePath(){
        return "social";
    }
}
