package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of NotificationTemplate entries, filtered by which ones a given user may see.
 */
public final class NotificationTemplateList extends ArrayList<NotificationTemplate> {

    public NotificationTemplateList() {
    }

    public boolean containsItem(NotificationTemplate notificationTemplate) {
        return super.contains(notificationTemplate);
    }

    /**
     * Arguments that are not NotificationTemplate give false or -1 without searching, here and in
     * the overrides below.
     */
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof NotificationTemplate) {
            return containsItem((NotificationTemplate) obj);
        }
        return false;
    }

    /**
     * Must call super.size(), since size() delegates here.
     */
    public int count() {
        return super.size();
    }

    /**
     * Returns a new list of the templates visible to the user, in list order; this list is left
     * unchanged.
     */
    public final NotificationTemplateList filterForUser(User user) {
        Intrinsics.checkNotNullParameter(user, "currentUser");
        NotificationTemplateList visible = new NotificationTemplateList();
        Iterator<NotificationTemplate> it = iterator();
        while (it.hasNext()) {
            NotificationTemplate template = it.next();
            if (template.isVisibleTo(user)) {
                visible.add(template);
            }
        }
        return visible;
    }

    /**
     * Uses the same isVisibleTo test, so this is true exactly when filterForUser would return a
     * non-empty list. It stops at the first match.
     */
    public final boolean hasUser(User user) {
        Intrinsics.checkNotNullParameter(user, "currentUser");
        Iterator<NotificationTemplate> it = iterator();
        while (it.hasNext()) {
            if (it.next().isVisibleTo(user)) {
                return true;
            }
        }
        return false;
    }

    public int indexOfItem(NotificationTemplate notificationTemplate) {
        return super.indexOf(notificationTemplate);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof NotificationTemplate) {
            return indexOfItem((NotificationTemplate) obj);
        }
        return -1;
    }

    public int lastIndexOfItem(NotificationTemplate notificationTemplate) {
        return super.lastIndexOf(notificationTemplate);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof NotificationTemplate) {
            return lastIndexOfItem((NotificationTemplate) obj);
        }
        return -1;
    }

    public boolean removeItem(NotificationTemplate notificationTemplate) {
        return super.remove(notificationTemplate);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof NotificationTemplate) {
            return removeItem((NotificationTemplate) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    
    /**
     * Keeps array order; a non-object element fails checkNotNull and stops construction.
     */
    public NotificationTemplateList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();

        for (int i=0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);

            Intrinsics.checkNotNull(object);
            add(new NotificationTemplate(object));
        }
    }

}
