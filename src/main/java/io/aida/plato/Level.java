package io.aida.plato;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.json.JsonParser;

/**
 * The scope everything belongs to: one organisation of one domain of one platform. It builds the
 * server URLs of that organisation, names its database tables and opens its data. Screens pass it
 * to each other as the JSON string of toJson() under the extra "level".
 *
 * URLs, with base = AppConfig baseUrl and org = base/platforms/{p}/domains/{d}/organisations/{o}:
 * organisation JSON = org.json; buildJsonUrl(path) = org/path.json; buildFeatureJsonUrl(f, path) =
 * org/features/f/path.json (org/path.json without a feature); buildUrl(f, path) likewise without
 * ".json"; publishedUrl/draftsUrl = org/features/f/res/published.json (drafts.json) with paging.
 * A query in the path ("a?b=1") stays after the ".json".
 */
public final class Level {

    /** Builds levels and organisation URLs; reached as Level.factory. */
    public static final class Factory {

        public Level create(String platformId, String domainId, String organisationId) {
            return new Level(platformId, domainId, organisationId);
        }

        public Level fromJson(JSONObject json) {
            return Level.fromJson(json);
        }

        /**
         * A URL of another organisation of the default platform and domain, named by its id
         * (for example the organisation key of a link). Empty feature and path give the
         * organisation's own JSON URL.
         */
        public String buildFeatureJsonUrl(String featureId, String path, String organisationId) {
            Level defaultLevel = AppConfig.INSTANCE.getDefaultLevel();
            Level level = create(defaultLevel.getPlatformId(), defaultLevel.getDomainId(), organisationId);
            if (isEmpty(featureId) && isEmpty(path)) {
                return level.getOrganisationUrl();
            }
            return level.buildFeatureJsonUrl(featureId, path);
        }
    }

    public static final Factory factory = new Factory();

    private static final String ORGANISATION_ID_KEY = "organisation_id";

    private final String platformId;
    private final String domainId;
    private final String organisationId;

    public Level(String platformId, String domainId, String organisationId) {
        this.platformId = platformId;
        this.domainId = domainId;
        this.organisationId = organisationId;
    }

    public static Level fromJson(JSONObject json) {
        return new Level(JsonParser.getString(json, "platform_id"), JsonParser.getString(json, "domain_id"),
                JsonParser.getString(json, ORGANISATION_ID_KEY));
    }

    /** A key naming one organisation of a platform and domain (used for per-organisation prefs). */
    public static String levelKey(String platformId, String domainId, String organisationId) {
        return platformId + "_" + domainId + "_" + organisationId;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getOrganisationId() {
        return organisationId;
    }

    /**
     * The key under which this level's own sub-organisations are listed and kept (OrganisationFeature):
     * the organisation id, the parent of its sub-organisations.
     */
    public String getParentId() {
        return organisationId;
    }

    public String getFeatureId() {
        return organisationId;
    }

    /** The organisation id (as getOrganisationIdentifier). */
    public String identifier() {
        return organisationId;
    }

    /** The organisation id, used to group notifications and as the Firebase path. */
    public String getOrganisationIdentifier() {
        return organisationId;
    }

    /** The column that holds the organisation id in every organisation table. */
    public String getOrganisationIdKey() {
        return ORGANISATION_ID_KEY;
    }

    /** This level's key, as levelKey gives it. */
    public String key() {
        return levelKey(platformId, domainId, organisationId);
    }

    /** The organisation tables are named organisation_{name}. */
    public String tableName(String name) {
        return "organisation_" + name;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("platform_id", platformId);
            json.put("domain_id", domainId);
            json.put(ORGANISATION_ID_KEY, organisationId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    // ---- URLs ----

    private String organisationBase() {
        return AppConfig.INSTANCE.getBaseUrl() + "/platforms/" + platformId + "/domains/" + domainId
                + "/organisations/" + organisationId;
    }

    private static String trimSlashes(String path) {
        if (path == null) {
            return "";
        }
        int start = 0;
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return path.substring(start);
    }

    /** base/org[/features/f]/path, path without leading slashes. */
    private String resourceUrl(String featureId, String path) {
        String rest = trimSlashes(path);
        StringBuilder url = new StringBuilder(organisationBase());
        if (!isEmpty(featureId)) {
            url.append("/features/").append(featureId);
        }
        if (!rest.isEmpty()) {
            url.append('/').append(rest);
        }
        return url.toString();
    }

    /** Puts ".json" at the end of the path part, before a query if there is one. */
    private static String withJson(String url) {
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        String rest = query < 0 ? "" : url.substring(query);
        if (path.endsWith(".json")) {
            return url;
        }
        return path + ".json" + rest;
    }

    /** The organisation's own JSON. */
    public String getOrganisationUrl() {
        return organisationBase() + ".json";
    }

    public String buildJsonUrl() {
        return getOrganisationUrl();
    }

    public String buildJsonUrl(String path) {
        return withJson(resourceUrl(null, path));
    }

    public String buildFeatureJsonUrl(String featureId, String path) {
        return withJson(resourceUrl(featureId, path));
    }

    /** Like buildFeatureJsonUrl, without adding ".json". */
    public String buildUrl(String featureId, String path) {
        return resourceUrl(featureId, path);
    }

    public String publishedUrl(String featureId, String resource, String before, String after, String pageSize) {
        return pageUrl(featureId, resource, "published", before, after, pageSize);
    }

    public String draftsUrl(String featureId, String resource, String before, String after, String pageSize) {
        return pageUrl(featureId, resource, "drafts", before, after, pageSize);
    }

    private String pageUrl(String featureId, String resource, String kind, String before, String after, String pageSize) {
        return resourceUrl(featureId, trimSlashes(resource) + "/" + kind) + ".json?before=" + encode(before)
                + "&after=" + encode(after) + "&page_size=" + encode(pageSize);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    // ---- data ----

    /** Opens this organisation's data (the stored organisation JSON and its fetch). */
    public OrganisationRepository createDatabase(Context context) {
        return new OrganisationRepository(context, this);
    }

    public OrganisationRepository getDatabase(Context context) {
        return createDatabase(context);
    }

    public OrganisationRepository getStore(Context context) {
        return createDatabase(context);
    }

    public OrganisationRepository getAppStore(Context context) {
        return createDatabase(context);
    }

    public OrganisationRepository getAppRepository(Context context) {
        return createDatabase(context);
    }

    public OrganisationRepository getFeatures(Context context) {
        return createDatabase(context);
    }

    public OrganisationRepository organisationRepository(Context context) {
        return createDatabase(context);
    }

    public OrganisationRepository appFeature(Context context) {
        return createDatabase(context);
    }

    public OrganisationRepository model(Context context) {
        return createDatabase(context);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Level)) {
            return false;
        }
        Level level = (Level) other;
        return java.util.Objects.equals(platformId, level.platformId)
                && java.util.Objects.equals(domainId, level.domainId)
                && java.util.Objects.equals(organisationId, level.organisationId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(platformId, domainId, organisationId);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
