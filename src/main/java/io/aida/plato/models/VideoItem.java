/*
 * Holds a video's id and its hosted-video id read from JSON, each defaulting to "" when absent;
 * title and duration are read but not stored.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class VideoItem extends JsonModel {

    private final String cloudflareVideoId;
    private final String id;

    public VideoItem(JSONObject json) {
        super(json.toString());
        this.id = JsonParser.INSTANCE.getStringOrDefault(json, "id", "");
        JsonParser.INSTANCE.getStringOrDefault(json, "title", "");
        this.cloudflareVideoId = JsonParser.INSTANCE.getStringOrDefault(json, "cloudflare_video_id", "");
        JsonParser.INSTANCE.getInt(json, "duration", -1);
    }

    /**
     * Returns "" rather than null when cloudflare_video_id was missing, because of the default.
     */
    public final String getCloudflareVideoId() {
        return this.cloudflareVideoId;
    }

    public final String getId() {
        return this.id;
    }
}
