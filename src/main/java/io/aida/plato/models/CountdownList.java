/*
 * A list of countdown settings parsed from a JSON array in array order, with aliases for the basic
 * list operations.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class CountdownList extends ArrayList<CountdownSettings> {

    public CountdownList() {
        super();
    }

    public CountdownList(JSONArray post) {
        super();
        for (int ii=0; ii<post.length(); ii++) {
            add(new CountdownSettings(JsonParser.INSTANCE.getObject(post, ii)));
        }
    }

    /**
     * Returns the element only when the list holds exactly one; zero or several entries give null,
     * so callers must check for null.
     */
    public final CountdownSettings getSingle() {
        return size() == 1 ? get(0) : null;
    }

    public boolean containsCountdown(CountdownSettings countdown) {
        return super.contains(countdown);
    }

    public int countdownCount() {
        return super.size();
    }

    public int indexOfCountdown(CountdownSettings countdown) {
        return super.indexOf(countdown);
    }

    public int lastIndexOfCountdown(CountdownSettings countdown) {
        return super.lastIndexOf(countdown);
    }

    public boolean removeCountdown(CountdownSettings countdown) {
        return super.remove(countdown);
    }
}
