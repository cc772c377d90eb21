package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banners in JSON array order, unsorted. The Object overrides answer false or -1 for non-Banner
 * arguments.
 */
public final class BannerList extends ArrayList<Banner> {
    public BannerList() {
        super();
    }

    public boolean containsNote(Banner note) {
        return super.contains(note);
    }

    /**
     * Uses super.size(), since size() calls this and calling size() here would loop.
     */
    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Banner) {
            return containsNote((Banner) obj);
        }
        return false;
    }

    public int indexOfNote(Banner note) {
        return super.indexOf(note);
    }

    public int lastIndexOfNote(Banner note) {
        return super.lastIndexOf(note);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Banner) {
            return indexOfNote((Banner) obj);
        }
        return -1;
    }

    public boolean removeNote(Banner note) {
        return super.remove(note);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Banner) {
            return lastIndexOfNote((Banner) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Banner) {
            return removeNote((Banner) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Each element must be a JSON object, or the check throws. Items are added in array order.
     */
    public BannerList(@NotNull JSONArray notes) {
        this();
        int length = notes.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonParser.INSTANCE.getObject(notes, i);
            Intrinsics.checkNotNull(json);
            add(new Banner(json));
        }
    }
}
