/*
 * Holds timeline items parsed from a JSON array or copied from a collection. The Object-taking
 * contains, indexOf, lastIndexOf and remove overrides answer false or -1 for any argument that is
 * not a TimelineItem. TimelineItem arguments go to the typed methods, which delegate to ArrayList,
 * and size goes through itemCount to the same backing list.
 */
package io.aida.plato.activities.timeline;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class TimelineItemList extends ArrayList<TimelineItem> {

    public boolean containsItem(TimelineItem timelineItem) {
        return super.contains(timelineItem);
    }

    public int itemCount() {
        return super.size();
    }

    /**
     * A null argument fails the instanceof test, so contains(null) is false even if a null element
     * was added.
     */
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof TimelineItem) {
            return containsItem((TimelineItem) obj);
        }
        return false;
    }

    public int indexOfItem(TimelineItem timelineItem) {
        return super.indexOf(timelineItem);
    }

    public int lastIndexOfItem(TimelineItem timelineItem) {
        return super.lastIndexOf(timelineItem);
    }

    public boolean removeItem(TimelineItem timelineItem) {
        return super.remove(timelineItem);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof TimelineItem) {
            return indexOfItem((TimelineItem) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof TimelineItem) {
            return lastIndexOfItem((TimelineItem) obj);
        }
        return -1;
    }

    /**
     * Only remove(Object) is redirected; removing by index is still ArrayList's own method.
     */
    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof TimelineItem) {
            return removeItem((TimelineItem) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return itemCount();
    }

    public TimelineItemList(Collection<TimelineItem> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }

    /**
     * Each array element must be an object; if getObject yields null for an index, checkNotNull
     * throws and the list is not built. Elements keep array order, and an empty array gives an
     * empty list.
     */
    public TimelineItemList(JSONArray post) {
        super();
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObject(post, i);
            Intrinsics.checkNotNull(object);
            add(new TimelineItem(object));
        }
    }
}
