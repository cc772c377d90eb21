/*
 * Treats two blog posts as the same list item when their getId2 values are equal. BlogFragment
 * uses it to find the row that a post event updates.
 */
package io.aida.plato.activities.blog;

import io.aida.plato.models.Blog;
import io.aida.plato.util.compare.ItemComparator;

import kotlin.jvm.internal.Intrinsics;

public final class BlogPostComparator implements ItemComparator<Blog> {
    BlogPostComparator() {
    }

    @Override
    public boolean isSame(Blog t1, Blog t2) {
        Intrinsics.checkNotNullParameter(t1, "t1");
        Intrinsics.checkNotNullParameter(t2, "t2");
        return Intrinsics.areEqual(t1.getId2(), t2.getId2());
    }
}
