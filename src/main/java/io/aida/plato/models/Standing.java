/*
 * Builds a ranked standing from JSON holding an optional level object and an image URL. Its rank
 * is the level's rank, or 0 with no level.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Standing extends RankedModel<Standing> {

    private final StandingLevel standingInfo;
    private final String imageUrl;

    public Standing(JSONObject jsonObject) {
        super(jsonObject.toString());

        // The level is looked up twice, once to test for null and once to build it, so
        // getStandingInfo may return null.
        standingInfo = (JsonParser.getObject(jsonObject, "standing") == null) ? null :
                new StandingLevel(JsonParser.getObject(jsonObject, "standing"));
        JsonParser.getString(jsonObject, "standing_id");
        imageUrl = JsonParser.getString(jsonObject, "image_url");
    }

    public StandingLevel getStandingInfo() {
        return standingInfo;
    }

    @Override
    public int rank() {
        // Falls back to 0 when no level was parsed, so such standings rank as 0 when sorted.
        return (standingInfo != null) ? standingInfo.rank() : 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
