/*
 * Keeps Language models parsed from a JSON array, one per element, in order. The Object-typed
 * contains, indexOf, lastIndexOf and remove overrides accept only Language arguments and return
 * false or -1 for anything else, including null. They route to typed helpers that call ArrayList
 * directly.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonParser;

public final class LanguageList extends ArrayList<Language> {
    public LanguageList() {
    }

    public boolean containsLanguage(Language language) {
        // Calls super.contains rather than contains, so the override below does not call back into
        // this helper without end.
        return super.contains(language);
    }

    public int count() {
        // Must use super.size(), because size() calls count() and calling it here would recurse
        // without end.
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Language) {
            return containsLanguage((Language) obj);
        }
        return false;
    }

    public int indexOfLanguage(Language language) {
        return super.indexOf(language);
    }

    public int lastIndexOfLanguage(Language language) {
        return super.lastIndexOf(language);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Language) {
            return indexOfLanguage((Language) obj);
        }
        return -1;
    }

    public boolean removeLanguage(Language language) {
        return super.remove(language);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Language) {
            return lastIndexOfLanguage((Language) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Language) {
            // The positional remove(int) is not overridden and behaves as in ArrayList.
            return removeLanguage((Language) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    public LanguageList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new Language(object));
        }
    }

}
