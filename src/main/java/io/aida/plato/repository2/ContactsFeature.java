/*
 * Manages the current user's contact notes. The base repository caches UserNote items per user and
 * uses the "my_contacts" endpoint. exportLeads and searchContacts each send one request under the
 * same feature. Both need a signed-in user and report failure through the callback with null when
 * there is none. Each call reports exactly one success or failure.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.data.loader.FeatureRepository;
import io.aida.plato.models.User;
import io.aida.plato.models.UserNote;
import io.aida.plato.repository.MyContactRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

public final class ContactsFeature extends FeatureRepository<UserNote> {
    @Override
    public String getItemEndpoint(String itemId) {
        // The item id is not used, so every contact note goes to the same my_contacts URL.
        return this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), "my_contacts");
    }

    public final void exportLeads(final LoadCallback<Boolean> callback) {
        User user = this.getContextProvider().getCurrentUser();
        // With no signed-in user, no request is made and the caller gets an immediate failure.
        if (user == null) {
            callback.onFailure(null);
        } else {
            String url = this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), "my_contacts/export_leads");
            ApiRequestBuilder.create(this.getContext(), this.getLevel(), user).head(url).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
                @Override
                protected void onError(int rc, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onResult(String response) {
                    // The response body is discarded, and a completed request is reported only as
                    // TRUE.
                    callback.onSuccess(Boolean.TRUE);
                }
            });
        }
    }

    public final void searchContacts(String query, final LoadCallback<User> callback) {
        User user = this.getContextProvider().getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
        } else {
            String url = this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), "my_contacts/search");
            // The search text goes in the "q" query parameter, so "ann" requests
            // my_contacts/search with q=ann.
            ApiRequestBuilder.create(this.getContext(), this.getLevel(), user).head(url).addQuery("q", query).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
                @Override
                protected void onError(int rc, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onResult(String response) {
                    // The response is parsed as a single JSON object, so the callback receives one
                    // User rather than a list of matches.
                    callback.onSuccess(new User(JsonParser.INSTANCE.parseObject(response)));
                }
            });
        }
    }

    public ContactsFeature(Context context, String featureId, Level level) {
        // The contact store is keyed by the current user id, the level and the feature.
        super(context, featureId, level, new MyContactRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId), true);
    }
}
