/*
 * Builds a list of Profile objects from a JSON array, one per element. It narrows contains,
 * indexOf, lastIndexOf and remove so that only Profile arguments are searched. Each override hands
 * off to a base* helper that calls ArrayList directly. getSingle picks out a lone profile.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profiles parsed from JSON, kept in array order.
 */
public final class ProfileList extends ArrayList<Profile> {

    public ProfileList() {
    }

    public boolean containsItem(Profile profile) {
        return super.contains(profile);
    }

    /**
     * Returns the only profile when exactly one is present. Zero or several results give null.
     */
    public final Profile getSingle() {
        Profile profile;
        // size() goes through the override to baseSize, so this is ArrayList's own count. For
        // example, two profiles give null rather than the first one.
        if (size() == 1) {
            profile = get(0);
        } else {
            profile = null;
        }
        return profile;
    }

    /**
     * Calls super.size() because size() delegates here, and calling size() would recurse without
     * end.
     */
    public int baseSize() {
        return super.size();
    }

    /**
     * The base* helpers call ArrayList directly, so the Object overrides below can delegate to
     * them without looping back into themselves.
     */
    public int baseIndexOf(Profile profile) {
        return super.indexOf(profile);
    }

    public int baseLastIndexOf(Profile profile) {
        return super.lastIndexOf(profile);
    }

    public boolean baseRemove(Profile profile) {
        return super.remove(profile);
    }

    /**
     * A non-Profile argument returns false without reaching the base list.
     */
    @Override
    public final boolean contains(Object obj) {
        return (obj instanceof Profile) && containsItem((Profile) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        // Null is not an instance of Profile, so indexOf(null) returns -1 even if a null was added
        // to the list.
        if (obj instanceof Profile) {
            return baseIndexOf((Profile) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Profile) {
            return baseLastIndexOf((Profile) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Profile) {
            return baseRemove((Profile) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return baseSize();
    }

    /**
     * Every element must be an object, otherwise checkNotNull throws.
     */
    public ProfileList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new Profile(object));
        }
    }
}
