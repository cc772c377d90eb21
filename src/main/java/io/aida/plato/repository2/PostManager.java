/*
 * Remote repository of posts for one feature and level, backed by PostRepository, that also
 * creates, edits and deletes posts through the API. Each action first needs a current user from
 * the context provider; without one it fails the callback with null and sends no request.
 * Responses are parsed into Post objects for the LoadCallback. A deleted post's id is appended to
 * a stored deleted-id list for the feature.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.PostList;
import io.aida.plato.models.Post;
import io.aida.plato.models.DeletedPostIdList;
import io.aida.plato.models.User;
import io.aida.plato.repository.PostRepository;
import io.aida.plato.repository.StringListStore;
import io.aida.plato.repository.storage.BaseStorage;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import java.io.File;

import org.json.JSONArray;

public final class PostManager extends BaseRemoteRepository<PostList> {
    public PostManager(Context context, String featureId, Level level) {
        super(context, featureId, level, new PostRepository(context, featureId, level));
    }

    /**
     * These static accessors let the anonymous callbacks reach the context, endpoint and level of
     * a given PostManager.
     */
    public static final Context contextOf(PostManager postManager) {
        return postManager.getContext();
    }

    /**
     * Returns getEndpoint(), which the deleted-post store then uses as its feature id.
     */
    public static final String featureIdOf(PostManager postManager) {
        return postManager.getEndpoint();
    }

    public static final Level levelOf(PostManager postManager) {
        return postManager.getLevel();
    }

    /**
     * Sends a multipart POST to the feature's posts URL. It needs a current user plus at least one
     * of: an existing image file, non-blank text, or a non-empty video URL. Title and audio URL
     * alone are not enough. Text and title are sent trimmed.
     */
    public final void submitPost(String title, String text, File file, String videoUrl, String audioUrl, JSONArray mentions, String categoryId, String subCategoryId, String sessionId, LoadCallback<Post> loadCallback) {
        User currentUser = getContextProvider().getCurrentUser();
        boolean isEmpty = StringUtils.isEmpty(videoUrl);
        // blankText is null exactly when the text has a non-whitespace character, so "blankText == null" below
        // means text is present.
        Object blankText = text == null || text.trim().length() == 0 ? 1 : null;
        boolean hasImage = (file == null || !file.exists()) ? false : true;
        // Example: no file, text "  " and video "" give blankText 1, hasImage false and isEmpty
        // true. The request is skipped and onFailure(null) runs.
        if (currentUser != null && (hasImage || blankText == null || !isEmpty)) {
            com.koushikdutta.ion.builder.Builders.Any.M request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser).load(getLevel().buildFeatureJsonUrl(getEndpoint(), "posts")).setMultipartParameter("text", text == null ? text : text.trim()).setMultipartParameter("video_url", videoUrl).setMultipartParameter("audio_url", audioUrl).setMultipartParameter("title", title == null ? title : title.trim());
            // Category and sub-category are sent only when non-empty; session id and mentions are
            // sent whenever non-null, with mentions as the JSON array's text.
            if (StringUtils.isNotEmpty(categoryId)) {
                request.setMultipartParameter("category", categoryId);
            }
            if (StringUtils.isNotEmpty(subCategoryId)) {
                request.setMultipartParameter("sub_category", subCategoryId);
            }
            if (sessionId != null) {
                request.setMultipartParameter("session_id", sessionId);
            }
            if (mentions != null) {
                request.setMultipartParameter("mentions", mentions.toString());
            }
            // This checks only for null, whereas hasImage above also requires the file to exist.
            if (file != null) {
                request.setMultipartFile("image", "image/png", file);
            }
            request.asString().withResponse().setCallback(new ResultCallback(getLevel()) {
                @Override
                protected void onError(int statusCode, String message) {
                    loadCallback.onFailure(null);
                }

                @Override
                protected void onResult(String result) {
                    loadCallback.onSuccess(new Post(JsonParser.INSTANCE.parseObject(result)));
                    // After a successful post, the current user's level is reset to the app's
                    // default level; this happens after onSuccess returns.
                    CurrentUser.INSTANCE.setLevel(contextOf(PostManager.this), AppConfig.INSTANCE.getDefaultLevel());
                }
            });
            return;
        }
        loadCallback.onFailure(null);
    }

    /**
     * Sends a multipart PUT with the trimmed text to posts/<id>. It fails without a request when
     * there is no user, or when the post has no image URL and the new text is blank. Blank text is
     * therefore accepted for posts that have an image.
     */
    public final void editPost(String text, Post post, LoadCallback<Post> loadCallback) {
        User currentUser = getContextProvider().getCurrentUser();
        boolean blankText = text == null || text.trim().length() == 0;
        if (!(currentUser == null || (StringUtils.isEmpty(post.getImageUrl()) && blankText))) {
            ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser).put(getLevel().buildFeatureJsonUrl(getEndpoint(), new StringBuilder().append("posts/").append(post.getId()).toString())).setMultipartParameter("text", text == null ? text : text.trim()).asString().withResponse().setCallback(new ResultCallback(getLevel()) {
                @Override
                protected void onError(int statusCode, String message) {
                    loadCallback.onFailure(null);
                }

                @Override
                protected void onResult(String result) {
                    loadCallback.onSuccess(new Post(JsonParser.INSTANCE.parseObject(result)));
                }
            });
            return;
        }
        loadCallback.onFailure(null);
    }

    /**
     * Sends a DELETE to posts/<id> as the current user. On success it records the id in the
     * deleted-post list and returns the same Post object it was given.
     */
    public final void bookmarkPost(Post post, LoadCallback<Post> loadCallback) {
        User currentUser = getContextProvider().getCurrentUser();
        if (currentUser == null) {
            loadCallback.onFailure(null);
            return;
        }
        ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser).delete(getLevel().buildFeatureJsonUrl(getEndpoint(), new StringBuilder().append("posts/").append(post.getId()).toString())).asString().withResponse().setCallback(new ResultCallback(getLevel()) {
            @Override
            protected void onError(int statusCode, String message) {
                loadCallback.onFailure(null);
            }

            @Override
            protected void onResult(String result) {
                // The whole id list is loaded, extended with this id and written back as JSON
                // array text.
                BaseStorage<DeletedPostIdList> stringListStore = new StringListStore(contextOf(PostManager.this), featureIdOf(PostManager.this), levelOf(PostManager.this));
                DeletedPostIdList load = stringListStore.load();
                load.add(post.getId());
                stringListStore.save(load.toJsonArray().toString());
                loadCallback.onSuccess(post);
            }
        });
    }

    @Override
    protected String getResourcePath() {
        // Posts of this feature live under the posts path, the same segment the submit URL uses.
        return "posts";
    }
}
