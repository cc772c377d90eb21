/*
 * Builds a sorted list of schedule items from JSON. It keeps only entries whose "source" matches
 * the TwitterItem or InstagramPost tag and drops the rest.
 */
package io.aida.plato.models;

import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;

public final class Timeline extends ComparableArrayList<ScheduleItem> {
    public Timeline() {
    }

    public Timeline(JSONArray timelineItems) {
        for (int i = 0; i < timelineItems.length(); i++) {
            JSONObject entryObject = JsonParser.INSTANCE.getObjectAt(timelineItems, i);
            String source = JsonParser.INSTANCE.getString(Objects.requireNonNull(entryObject), "source");
            if (Objects.equals(TwitterItem.COMPANION.getTag(), source)) {
                this.add(new TwitterItem(entryObject));
            }
            if (Objects.equals(InstagramPost.Companion.getSource(), source)) {
                this.add(new InstagramPost(entryObject));
            }
        }
        // Sorts once after loading, using the items' natural order, so the list is ordered even
        // when the sources arrive mixed.
        Collections.sort(this);
    }

    @Override
    public ComparableArrayList<ScheduleItem> copyEmpty() {
        Timeline copy = new Timeline();
        copy.addAll(this);
        return copy;
    }
}
