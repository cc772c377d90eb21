/*
 * Wraps a JSON object holding a like "count", cast to int for getCount.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class LikeCount extends JsonModel {

    private final int count;

    public LikeCount(JSONObject jsonObject) {
        super(jsonObject.toString());

        // No default is given here, so the object must carry "count"; GalleryItem supplies
        // {"count": 0} when likes are missing.
        count = (int) JsonParser.getInteger(jsonObject, "count");
    }

    public int getCount() {
        return count;
    }
}
