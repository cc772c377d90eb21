/*
 * Holds Category models built from a JSON array, keeping array order. The Object-typed lookup and
 * removal methods of ArrayList are overridden to check the argument's type first and then delegate
 * to typed methods, which call the ArrayList versions. size goes through count in the same way.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class CategoryList extends ArrayList<Category> {
    public boolean containsCategory(Category category) {
        return super.contains(category);
    }

    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) {
        // Anything that is not a Category, null included, is reported as absent without touching
        // the list.
        if (obj instanceof Category) {
            return containsCategory((Category) obj);
        }
        return false;
    }

    public int indexOfCategory(Category category) {
        return super.indexOf(category);
    }

    public int lastIndexOfCategory(Category category) {
        return super.lastIndexOf(category);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Category) {
            return indexOfCategory((Category) obj);
        }
        return -1;
    }

    public boolean removeCategory(Category category) {
        return super.remove(category);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Category) {
            return lastIndexOfCategory((Category) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Category) {
            return removeCategory((Category) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    public CategoryList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        // Each element must be a JSON object. A null from getObjectAt fails checkNotNull and stops
        // construction, so one bad entry rejects the whole array.
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new Category(object));
        }
    }

}
