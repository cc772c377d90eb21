/*
 * Loads PlatoApp organisations for a level from the API: the current user's organisations,
 * upcoming sub-organisations, or one organisation at a time. List responses are parsed on a
 * background AsyncJob by syncOrganisations. That method saves each organisation to its own
 * OrganisationRepository and reconciles the result with the stored items. Each parsed organisation
 * is then put into the shared ObjectCache before the LoadCallback gets the list. Single fetches go
 * through OrganisationFetchCallback, and the current author profile authorises the request. Every
 * failure reaches the caller as onFailure(null).
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.PlatoAppList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.models.UserProfile;
import io.aida.plato.repository.SubOrganisationRepository;
import io.aida.plato.data.loader.BaseItemFeature;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrganisationFeature extends BaseItemFeature<PlatoApp, PlatoAppList> {
    /**
     * Supplies the author profile that authorises single organisation fetches. It is created once
     * per feature in the constructor.
     */
    private AuthorManager authorManager;

    public OrganisationFeature(Context context, String featureId, Level level) {
        // defaultOrganisationId must be static because it runs before the instance exists. It keys
        // the sub-organisation store by the current user's id.
        super(context, featureId, level, new SubOrganisationRepository(context, level, defaultOrganisationId(context, level), featureId), false, false);
        this.authorManager = new AuthorManager(context, level);
    }

    // Uses the value stored for the level, then the stored fallback, then an empty string.
    private static final String defaultOrganisationId(Context context, Level level) {
        String storedFallback;
        // Example: with no id stored for the level and a general id u1 stored, the result is u1.
        // With neither stored, the result is "".
        if (CurrentUser.INSTANCE.getUserId(context, level) == null) {
            if (CurrentUser.INSTANCE.getUserId(context) == null) {
                storedFallback = "";
            } else {
                storedFallback = CurrentUser.INSTANCE.getUserId(context);
            }
        } else {
            storedFallback = CurrentUser.INSTANCE.getUserId(context, level);
        }
        return storedFallback;
    }

    @Override
    public String buildEndpoint(String id) {
        // Always returns an empty endpoint; the fetch methods below build their own URLs.
        return "";
    }

    /**
     * Static entry point that lets the background jobs run the synchronized parse on a given
     * feature instance.
     */
    public static final PlatoAppList parseOrganisations(OrganisationFeature organisationFeature, String response) {
        return organisationFeature.syncOrganisations(response);
    }

    /**
     * Parses a JSON array response into a new list, saving each organisation as it goes. It then
     * reconciles that list with the stored items. Synchronized on the feature, so two parses
     * cannot interleave their timestamp and flag updates. Any exception, including malformed JSON,
     * is rethrown as RuntimeException; the async callers turn that into a null result.
     */
    private final synchronized PlatoAppList syncOrganisations(String response) {
        PlatoAppList organisationList;
        organisationList = new PlatoAppList();
        try {
            // Snapshot of the stored items, taken before the response is processed; the comparison
            // loops below use it.
            PlatoAppList storedOrganisations = getItems();
            JSONArray parseArray = JsonParser.INSTANCE.parseArray(response);
            int length = parseArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject organisationJson = parseArray.getJSONObject(i);
                PlatoApp platoApp = new PlatoApp(organisationJson);
                // Each organisation is saved in a repository chosen by its own app source, not in
                // this feature's store.
                new OrganisationRepository(getContext(), platoApp.getAppSource()).saveOrganisation(platoApp);
                organisationList.add(platoApp);
            }
            // Example: stored [A, B] and response [A, C]. A gets a timestamp from
            // storedOrganisations.maxOf(A), C gets setItemFlag(C, false), and B, missing from the
            // response, gets updateTimestamp.
            for (PlatoApp organisation : organisationList) {
                if (storedOrganisations.hasOrganisation(organisation)) {
                    setItemTimestamp(organisation, storedOrganisations.maxOf(organisation), false);
                } else {
                    setItemFlag(organisation, false);
                }
            }
            for (PlatoApp storedOrganisation : storedOrganisations) {
                if (!organisationList.hasOrganisation(storedOrganisation)) {
                    updateTimestamp(storedOrganisation);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return organisationList;
    }

    /** The stored organisations of this feature (the sub-organisations of the level). */
    public final PlatoAppList getSubOrganisations() {
        return getItems();
    }

    /**
     * Returns the same stored list as getSubOrganisations.
     */
    public final PlatoAppList getOrganisations() {
        return getItems();
    }

    /**
     * Passes its arguments unchanged to fetchOrganisation.
     */
    public final void refresh(PlatoApp platoApp, LoadCallback<PlatoApp> loadCallback, boolean withTimestamp) {
        fetchOrganisation(platoApp, loadCallback, withTimestamp);
    }

    public final void fetchOrganisation(PlatoApp platoApp, LoadCallback<PlatoApp> loadCallback, boolean withTimestamp) {
        // The platform id comes from the app's default level, not this feature's level. The three
        // %s are filled in order, so platform p, domain d and id 7 give
        // .../platforms/p/domains/d/organisations/7.json.
        String format = String.format(AppConfig.INSTANCE.getBaseUrl() + "/platforms/%s/domains/%s/organisations/%s.json", Arrays.copyOf(new Object[]{AppConfig.INSTANCE.getDefaultLevel().getPlatformId(), platoApp.getDomainId(), platoApp.getId()}, 3));
        UserProfile currentAuthor = this.authorManager.getCurrentAuthor();
        // Authorised with the current author profile. withTimestamp decides whether the fetched copy keeps
        // this organisation's timestamp.
        ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentAuthor).load(format).asString().withResponse().setCallback(new OrganisationFetchCallback(this, loadCallback, withTimestamp, platoApp, getLevel()));
    }

    public final void fetchUserOrganisations(Map<String, String> map, LoadCallback<PlatoAppList> loadCallback) {
        // Without a signed-in user the callback fails at once with null, and no request is sent.
        User currentUser = getApiHelper().getCurrentUser();
        if (currentUser == null) {
            loadCallback.onFailure(null);
            return;
        }
        // Every map entry is added to the request through request.addQuery.
        com.koushikdutta.ion.builder.Builders.Any.B request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser).load(getLevel().buildJsonUrl("users/" + currentUser.getId() + "/user_organisations"));
        for (String key : map.keySet()) {
            request.addQuery(key, map.get(key));
        }
        // Errors of any status end in onFailure(null); the status code and message are not passed
        // on.
        request.asString().withResponse().setCallback(new ResultCallback(getLevel()) {
            @Override
            protected void onError(int statusCode, String message) {
                loadCallback.onFailure(null);
            }

            @Override
            protected void onResult(String result) {
                // Parsing and saving run in an AsyncJob, off the response callback; doWhenFinished
                // then delivers the outcome.
                com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder job = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
                job.doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<PlatoAppList>() {
                    @Override
                    public final PlatoAppList doAsync() {
                        try {
                            return parseOrganisations(OrganisationFeature.this, result);
                        } catch (RuntimeException e) {
                            // A RuntimeException from syncOrganisations becomes null, and the
                            // finish step reports that null as a failure.
                            return null;
                        }
                    }
                });
                job.doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<PlatoAppList>() {
                    @Override
                    public void onResult(PlatoAppList organisationList) {
                        if (organisationList == null) {
                            loadCallback.onFailure(null);
                            return;
                        }
                        for (PlatoApp platoApp : organisationList) {
                            // Each organisation is cached under its id before success is reported,
                            // so an entry with the same id is replaced.
                            ObjectCache.Companion.getInstance().put(platoApp.getId(), platoApp);
                        }
                        loadCallback.onSuccess(organisationList);
                    }
                });
                job.create().start();
            }
        });
    }

    /**
     * Follows the same flow as fetchUserOrganisations for the level's upcoming sub-organisations.
     * It sends no query parameters and does not check for a signed-in user, so the request builder
     * receives whatever getCurrentUser returns.
     */
    public final void fetchUpcomingOrganisations(LoadCallback<PlatoAppList> loadCallback) {
        ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), getApiHelper().getCurrentUser()).load(getLevel().buildJsonUrl("sub_organisations/upcoming")).asString().withResponse().setCallback(new ResultCallback(getLevel()) {
            @Override
            protected void onError(int statusCode, String message) {
                loadCallback.onFailure(null);
            }

            @Override
            protected void onResult(String result) {
                com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder job = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
                job.doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<PlatoAppList>() {
                    @Override
                    public final PlatoAppList doAsync() {
                        try {
                            return parseOrganisations(OrganisationFeature.this, result);
                        } catch (RuntimeException e) {
                            return null;
                        }
                    }
                });
                job.doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<PlatoAppList>() {
                    @Override
                    public void onResult(PlatoAppList organisationList) {
                        // null here means doAsync caught a parse failure.
                        if (organisationList == null) {
                            loadCallback.onFailure(null);
                            return;
                        }
                        for (PlatoApp platoApp : organisationList) {
                            ObjectCache.Companion.getInstance().put(platoApp.getId(), platoApp);
                        }
                        loadCallback.onSuccess(organisationList);
                    }
                });
                job.create().start();
            }
        });
    }
}
