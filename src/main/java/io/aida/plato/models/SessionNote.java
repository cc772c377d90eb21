/*
 * Reads a note's text, photo and audio strings and its required item_id from JSON. It returns
 * item_id as the key CachedItem uses for the note.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class SessionNote extends CachedItem {

    private final String text, audio, photo, itemId;

    public SessionNote(JSONObject jsonObject) {
        super(jsonObject.toString());

        this.text = JsonParser.INSTANCE.getString(jsonObject, "text");
        JsonParser.INSTANCE.getDate(jsonObject, "time");
        this.photo = JsonParser.INSTANCE.getString(jsonObject, "photo");
        this.audio = JsonParser.INSTANCE.getString(jsonObject, "audio");
        // A missing item_id throws NullPointerException, so getKey never returns null.
        this.itemId = Objects.requireNonNull(JsonParser.INSTANCE.getString(jsonObject, "item_id"));
    }

    @Override
    public String getKey() {
        return itemId;
    }


    public String getAudio() {
        return audio;
    }


    public String getPhoto() {
        return photo;
    }


    public String getText() {
        return text;
    }
}
