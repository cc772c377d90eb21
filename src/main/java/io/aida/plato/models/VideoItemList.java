package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video items parsed in JSON array order. contains, indexOf, lastIndexOf and remove return false
 * or -1 for arguments of other types.
 */
public final class VideoItemList extends ArrayList<VideoItem> {

    public boolean containsLocation(VideoItem item) {
        return super.contains(item);
    }

    public int baseSize() {
        return super.size();
    }

    public int baseIndexOf(VideoItem item) {
        return super.indexOf(item);
    }

    public int baseLastIndexOf(VideoItem item) {
        return super.lastIndexOf(item);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof VideoItem) {
            return baseIndexOf((VideoItem) obj);
        }
        return -1;
    }

    public boolean baseRemove(VideoItem item) {
        return super.remove(item);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof VideoItem) {
            return baseLastIndexOf((VideoItem) obj);
        }
        return -1;
    }

    /**
     * Removes only the first equal element. Other types return false without touching the list.
     */
    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof VideoItem) {
            return baseRemove((VideoItem) obj);
        }
        return false;
    }

    @Override
    public final boolean contains(Object obj) {
        return (obj instanceof VideoItem) && containsLocation((VideoItem) obj);
    }

    @Override
    public final int size() {
        return baseSize();
    }

    /**
     * Order follows the JSON array and is not sorted. A non-object element makes checkNotNull
     * throw.
     */
    public VideoItemList(JSONArray locations) {
        Intrinsics.checkNotNullParameter(locations, "locations");
        int length = locations.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(locations, i);
            Intrinsics.checkNotNull(object);
            add(new VideoItem(object));
        }
    }
}
