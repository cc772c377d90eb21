/*
 * Holds Badge models built from a JSON array on top of ComparableArrayList, one per element, in
 * array order.
 */
package io.aida.plato.models;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class BadgeList extends ComparableArrayList<Badge> {
    public BadgeList() {
    }

    @Override
    public ComparableArrayList<Badge> copyEmpty() {
        BadgeList badgeList = new BadgeList();
        badgeList.addAll(this);
        return badgeList;
    }

    public BadgeList(JSONArray badge) {
        super();
        Intrinsics.checkNotNullParameter(badge, "badge");
        int length = badge.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(badge, i);
            // If getObjectAt returns null for an element, construction fails with an exception, so
            // no partial list comes back.
            Intrinsics.checkNotNull(object);
            add(new Badge(object));
        }
    }

}
