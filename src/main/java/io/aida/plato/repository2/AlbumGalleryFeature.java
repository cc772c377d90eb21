/*
 * Uploads queued album gallery items to the server and drops each one from the local cache once
 * the server accepts it. sync builds a multipart request to the album item's "finish" path, copies
 * the item's top-level JSON fields and the device id into it, and reports the outcome through an
 * IndexedCallback. Both syncAll variants walk the cached items and call sync once per item. One
 * variant discards the outcomes, and the other forwards each to a LoadCallback. Only a successful
 * response removes an item, so failed items stay cached for a later run.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.MultipartBodyBuilder;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.data.loader.FeatureRepository;
import io.aida.plato.models.ItemAlbumEvent;
import io.aida.plato.models.User;
import io.aida.plato.repository.AlbumCache;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlbumGalleryFeature extends FeatureRepository<ItemAlbumEvent> {
    @Override
    public String getItemEndpoint(String itemId) {
        // Uploads use the path built inside sync, so this endpoint hook always throws.
        throw new RuntimeException("should not be used!");
    }

    @Override
    public void sync(final ItemAlbumEvent t, final IndexedCallback<String> callback) {
        User user = this.getContextProvider().getCurrentUser();
        ApiRequestBuilder builder = ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user);
        // For album id "a1" and item key "k9", the path is "albums/a1/gallery_items/k9/finish". It
        // is passed with a null feature id to buildFeatureJsonUrl.
        String path = String.format("albums/%s/gallery_items/%s/finish", t.getAlbumId(), t.getKey());
        MultipartBodyBuilder params = builder.head(this.getLevel().buildFeatureJsonUrl(null, path));

        // Every field of the item is sent as a request parameter.
        try {
            // t.toString() must yield JSON object text. If parsing or a getString call fails, the
            // exception is printed and the request is still sent with device_id and any fields
            // already set.
            JSONObject json = new JSONObject(t.toString());
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                params.setMultipartParameter(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Builders.Any.M) params.setMultipartParameter("device_id", CurrentUser.INSTANCE.getDeviceId(this.getContext()))).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
            @Override
            protected void onError(int rc, String message) {
                // The server status code is passed in the position slot and the data is null, so
                // callers get no detail beyond the code.
                callback.onFailure(rc, null);
            }

            @Override
            protected void onResult(String response) {
                // The item is removed from the cache before the caller is told, so a listener that
                // reads the cache sees it gone. 200 is reported as a constant, because onResult
                // does not receive the actual status.
                AlbumGalleryFeature.this.getRepository().remove(t);
                callback.onSuccess(200, response);
            }
        });
    }

    @Override
    public void syncAll() {
        // Results are ignored here. Items whose upload fails remain in the repository because only
        // onResult removes them.
        Iterator<ItemAlbumEvent> iterator = this.getRepository().getItems().iterator();

        while (iterator.hasNext()) {
            ItemAlbumEvent event = iterator.next();
            this.sync(event, new IndexedCallback<String>() {
                @Override
                public void onSuccess(int position, String data) {
                }

                @Override
                public void onFailure(int position, List<String> data) {
                }
            });
        }

    }

    @Override
    public void syncAll(final LoadCallback<ItemAlbumEvent> callback) {
        // The callback can fire once per cached item, so N items give up to N calls, and it never
        // fires for an empty cache. A failure reports null, so the caller cannot tell which item
        // failed.
        Iterator<ItemAlbumEvent> iterator = this.getRepository().getItems().iterator();

        while (iterator.hasNext()) {
            final ItemAlbumEvent event = iterator.next();
            this.sync(event, new IndexedCallback<String>() {
                @Override
                public void onSuccess(int position, String data) {
                    callback.onSuccess(event);
                }

                @Override
                public void onFailure(int position, List<String> data) {
                    callback.onFailure(null);
                }
            });
        }

    }

    public AlbumGalleryFeature(Context context, String featureId, Level level, String albumId) {
        // The cache is scoped to the current user id, the feature and the album, so each album
        // gets its own upload queue.
        super(context, featureId, level, new AlbumCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId, albumId));
    }
}
