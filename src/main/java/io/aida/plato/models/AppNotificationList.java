package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import io.aida.plato.components.lists.ComparableArrayList;
import kotlin.jvm.internal.Intrinsics;

/**
 * Notifications parsed from a JSON array.
 */
public final class AppNotificationList extends ComparableArrayList<AppNotification> {
    @Override
    public ComparableArrayList<AppNotification> copyEmpty() {
        AppNotificationList newComparableArrayList = new AppNotificationList();
        newComparableArrayList.addAll(this);
        return newComparableArrayList;
    }

    public AppNotificationList() {

    }

    /**
     * Elements stay in array order. An element read back as null stops construction with a
     * NullPointerException.
     */
    public AppNotificationList(JSONArray post) {
        int i = 0;
        int length = post.length();

        for(; i < length; ++i) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);

            AppNotification notification = new AppNotification(object);
            this.add(notification);
        }
    }
}
