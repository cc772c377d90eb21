/*
 * One slide parsed from JSON, ranked by its position for RankedModel ordering. It holds a title,
 * description, image, video id, subtext and a numeric slide type, which hasSlideTypeZero,
 * hasSlideTypeOne, isImageType and hasImage test.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Slide extends RankedModel<Slide> {
    private final String title;
    private final int position;
    private final String description;
    private final Integer slideType;
    private final String imageUrl;
    private final String videoId;
    private final String subtext;

    /**
     * title and description default to empty strings and position to 0. An id must be present or
     * the check fails, although the id is not stored.
     */
    public Slide(JSONObject json) {
        super(json.toString());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(json, "json");

        this.title = JsonParser.INSTANCE.getStringOrDefault(json, "title", "");
        JsonParser.INSTANCE.getDate(json, "time");
        this.position = JsonParser.INSTANCE.getInt(json, "position", 0);

        this.description = JsonParser.INSTANCE.getStringOrDefault(json, "description", "");
        slideType = JsonParser.INSTANCE.getInteger(json, "slide_type");
        imageUrl = JsonParser.INSTANCE.getString(json, "image_url");
        JsonParser.INSTANCE.getString(json, "video_url");

        Intrinsics.checkNotNull(JsonParser.INSTANCE.getString(json, "id"));
        videoId = JsonParser.INSTANCE.getString(json, "video_id");
        subtext = JsonParser.INSTANCE.getString(json, "subtext");
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getSubtext() {
        return this.subtext;
    }

    public final String getVideoId() {
        return this.videoId;
    }

    public final boolean hasSlideTypeOne() {
        // The null test runs first, so a missing slide_type yields false instead of failing on
        // unboxing.
        return null != slideType && slideType == 1;
    }

    public final boolean hasSlideTypeZero() {
        return null != slideType && slideType == 0;
    }


    @Override
    public int rank() {
        return position;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getTitle() {
        return title;
    }

    // Type 0 slides are videos, type 1 slides are images.
    public final boolean isImageType() {
        return hasSlideTypeOne();
    }

    /**
     * Same test as isImageType: true only for slide type 1.
     */
    public final boolean hasImage() {
        return hasSlideTypeOne();
    }
}
