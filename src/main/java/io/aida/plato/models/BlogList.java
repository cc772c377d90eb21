/*
 * Ordered list of Blog models built from a JSON array, with lookup by id and a method that builds
 * a second list holding every element.
 */
package io.aida.plato.models;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BlogList extends ComparableArrayList<Blog> {
    @Nullable
    public final Blog findBlog(@NotNull final String id) {
        // Linear scan that returns the first blog whose getId2 equals id, or null when none
        // matches; Intrinsics.areEqual keeps the comparison null-safe.
        for (final Blog blog : this) {
            if (Intrinsics.areEqual(blog.getId2(), id)) {
                return blog;
            }
        }
        return null;
    }

    @Override
    public ComparableArrayList<Blog> copyEmpty() {
        // The new BlogList receives every blog of this list, in order, and shares the same Blog
        // objects.
        final BlogList blogList = new BlogList();
        blogList.addAll(this);
        return (ComparableArrayList)blogList;
    }

    public BlogList(@NotNull final JSONArray blogs) {
        super();
        final int count = blogs.length();

        for (int i = 0; i < count; i++) {
            final JSONObject jsonObject = JsonParser.INSTANCE.getObjectAt(blogs, i);
            // A null entry at index i throws NullPointerException, so no BlogList is built.
            Intrinsics.checkNotNull(jsonObject);
            this.add(new Blog(jsonObject));
        }
    }

    public BlogList() {
    }
}
