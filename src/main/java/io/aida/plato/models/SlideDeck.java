/*
 * Models a ranked slide deck from JSON: a title and description with empty defaults, cover
 * strings, an optional user, a position used as its rank, and the slides in a SlideList.
 * getSlideCount and countSlides both give the number of slides.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class SlideDeck extends io.aida.plato.models.RankedModel<io.aida.plato.models.SlideDeck> {

    private final String title;
    private final String description;
    private final User user;
    private final StringList cover;
    private final SlideList slides;
    private final int position;

    public SlideDeck(@NotNull JSONObject json) {
        super(json.toString());

        title = JsonParser.INSTANCE.getStringOrDefault(json, "title", "");
        description = JsonParser.INSTANCE.getStringOrDefault(json, "description", "");
        JSONArray cover = JsonParser.INSTANCE.getArray(json, "cover");
        this.cover = new StringList(cover);
        // The user stays null when getObject returns null for "user"; otherwise the object is
        // fetched again and wrapped in a User.
        this.user = JsonParser.INSTANCE.getObject(json, "user") == null ? null : new User(Objects.requireNonNull(JsonParser.INSTANCE.getObject(json, "user")));
        JsonParser.INSTANCE.getDate(json, "time");
        // With 0 passed as the default, a deck without a position ranks 0.
        this.position = JsonParser.INSTANCE.getInt(json, "position", 0);
        JSONArray slides = JsonParser.INSTANCE.getArray(json, "slides");
        this.slides = new SlideList(slides);
        // a deck without an id is rejected
        Objects.requireNonNull(JsonParser.INSTANCE.getString(json, "id"));
    }

    public final StringList getCover() {
        return cover;
    }

    public final boolean hasCover() {
        // False when the cover holds no items, as happens with an empty cover array.
        return cover != null && cover.getItems().size() > 0;
    }

    public final User getUser() {
        return user;
    }

    public final String getDescription() {
        return description;
    }

    public final String getTitle() {
        return title;
    }

    public final int getSlideCount() {
        return slides.size();
    }

    @Override
    public int rank() {
        return position;
    }

    public final SlideList getSlides() {
        return slides;
    }

    public final int countSlides() {
        return getSlideCount();
    }
}
