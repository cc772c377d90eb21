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

    public boolean containsBanner(Banner banner) {
        return super.contains(banner);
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
            return containsBanner((Banner) obj);
        }
        return false;
    }

    public int indexOfBanner(Banner banner) {
        return super.indexOf(banner);
    }

    public int lastIndexOfBanner(Banner banner) {
        return super.lastIndexOf(banner);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Banner) {
            return indexOfBanner((Banner) obj);
        }
        return -1;
    }

    public boolean removeBanner(Banner banner) {
        return super.remove(banner);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Banner) {
            return lastIndexOfBanner((Banner) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Banner) {
            return removeBanner((Banner) obj);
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
