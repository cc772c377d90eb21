package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of OAuthConfig parsed from a JSON array, keeping the array order.
 */
public final class OAuthConfigList extends ArrayList<OAuthConfig> {

    public OAuthConfigList(JSONArray arrayObject) {
        super();
        int length = arrayObject.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObjectAtIndex = JsonParser.INSTANCE.getObjectAt(arrayObject, i);
            // Every element must be a JSON object, otherwise construction fails here.
            Intrinsics.checkNotNull(jsonObjectAtIndex);
            OAuthConfig newCategoryObject = new OAuthConfig(jsonObjectAtIndex);
            this.add(newCategoryObject);
        }
    }

    /**
     * Only an OAuthConfig can match. Any other type returns -1 or false without calling equals.
     */
    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof OAuthConfig) {
            return indexOfEntry((OAuthConfig) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof OAuthConfig) {
            return lastIndexOfEntry((OAuthConfig) obj);
        }
        return -1;
    }

    /**
     * This delegates to entryCount, which calls super.size(). Calling size() there would recurse
     * forever.
     */
    @Override
    public final int size() {
        return entryCount();
    }

    @Override
    public final boolean contains(Object containTest) {
        if (containTest instanceof OAuthConfig) {
            return containsEntry((OAuthConfig) containTest);
        }
        return false;
    }

    @Override
    public final boolean remove(Object containTest) {
        if (containTest instanceof OAuthConfig) {
            return removeEntry((OAuthConfig) containTest);
        }
        return false;
    }

    /**
     * The *Entry methods call ArrayList directly. Routing them through the overrides above would
     * recurse.
     */
    public int indexOfEntry(OAuthConfig entryObject) {
        return super.indexOf(entryObject);
    }

    public boolean removeEntry(OAuthConfig entryObject) {
        return super.remove(entryObject);
    }

    public int lastIndexOfEntry(OAuthConfig entryObject) {
        return super.lastIndexOf(entryObject);
    }

    public int entryCount() {
        return super.size();
    }

    public boolean containsEntry(OAuthConfig entryObject) {
        return super.contains(entryObject);
    }
}
