package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class EventCategoryList extends CalendarCategoryList<EventCategory> {
    public EventCategoryList() {
    }

    /**
     * One EventCategory per array element, in array order; an empty array gives an empty list.
     */
    public EventCategoryList(JSONArray post) {
        super();
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new EventCategory(object));
        }
    }

}
