package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * A photo frame that is laid over the camera picture. Frames sort by their position. The entry
 * with id "-1" is the "no frame" choice and is flagged.
 */
public final class ImageFrame extends JsonModel implements Comparable<ImageFrame> {
    private static final String NO_FRAME_ID = "-1";

    private final String id;
    private final String imageUrl;
    private final int width;
    private final int height;
    private final int position;

    public ImageFrame(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.id = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "id", NO_FRAME_ID);
        this.imageUrl = JsonParser.INSTANCE.getString(jsonObject, "image_url");
        this.width = JsonParser.INSTANCE.getInt(jsonObject, "image_width", 0);
        this.height = JsonParser.INSTANCE.getInt(jsonObject, "image_height", 0);
        this.position = JsonParser.INSTANCE.getInt(jsonObject, "position", 0);
    }

    public final String getId() {
        return this.id;
    }

    /** The name the frame image is stored under. */
    public final String getKey() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /** True for the "no frame" entry. */
    public final boolean isFlagged() {
        return NO_FRAME_ID.equals(this.id);
    }

    @Override
    public int compareTo(ImageFrame other) {
        return Integer.compare(this.position, other.position);
    }
}
