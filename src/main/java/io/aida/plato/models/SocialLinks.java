/*
 * Collects Twitter and Instagram handle lists from JSON arrays, and each entry must be non-null.
 * The companion builds an instance from a JSON object whose two arrays are empty.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialLinks extends JsonModel {
    public static final Companion Companion = new Companion(null);
    private final ArrayList<String> instagramHandles;
    private final ArrayList<String> twitterHandles;

    public SocialLinks(JSONObject json) {
        super(json.toString());
        this.instagramHandles = new ArrayList<>();

        JsonParser jsonParser = JsonParser.INSTANCE;
        // twitter.length() is called directly, so this relies on getArray returning an array;
        // createEmpty supplies both keys as empty arrays.
        JSONArray twitter = jsonParser.getArray(json, "twitter");

        this.twitterHandles = new ArrayList<>();
        int length = twitter.length();
        for (int i = 0; i < length; i++) {
            String handle = JsonParser.INSTANCE.getString(twitter, i);
            // A slot that the parser returns as null makes checkNotNull throw, which aborts
            // construction.
            kotlin.jvm.internal.Intrinsics.checkNotNull(handle);
            this.twitterHandles.add(handle);
        }

        JSONArray instagram = jsonParser.getArray(json, "instagram");

        int length2 = instagram.length();
        for (int i2 = 0; i2 < length2; i2++) {
            JsonParser instagramParser = JsonParser.INSTANCE;
            String handle = instagramParser.getString(instagram, i2);
            kotlin.jvm.internal.Intrinsics.checkNotNull(handle);
            this.instagramHandles.add(handle);
        }
    }

    public final static class Companion {
        private Companion() {
        }

        /**
         * With both arrays empty, the constructor's loops run zero times and give two empty handle
         * lists.
         */
        public final SocialLinks createEmpty() {
            JsonBuilder builder = new JsonBuilder();
            builder.put("twitter", new JSONArray());
            builder.put("instagram", new JSONArray());

            return new SocialLinks(builder.build());
        }
        /**
         * Takes the marker only to reach the private constructor; the static field passes null.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public final ArrayList<String> getTwitterHandles() {
        return this.twitterHandles;
    }

    /**
     * Static shortcut to Companion.createEmpty(), which builds a new instance on each call.
     */
    public static SocialLinks empty() {
        return Companion.createEmpty();
    }
}
