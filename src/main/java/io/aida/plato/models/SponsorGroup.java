package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * Sponsor list from "published_sponsors"; setSponsors can replace it after construction.
 */
public final class SponsorGroup extends RankedModel<SponsorGroup> {
    private final String id;
    private final String title;
    private WorkExperienceList sponsors;
    private final int position;

    public SponsorGroup(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.title = JsonParser.INSTANCE.getString(jsonObject, "title");
        this.id = JsonParser.INSTANCE.getString(jsonObject, "id");
        // An absent "position" becomes 0; rank returns this value for ordering.
        this.position = JsonParser.INSTANCE.getInt(jsonObject, "position", 0);
        this.sponsors = new WorkExperienceList(JsonParser.INSTANCE.getArray(jsonObject, "published_sponsors"));
    }

    public final WorkExperienceList getSponsors() {
        return this.sponsors;
    }

    public final void setSponsors(WorkExperienceList modelSponsors) {
        this.sponsors = modelSponsors;
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public int rank() {
        return this.position;
    }

    public final String getTitle() {
        return this.title;
    }
}
