/*
 * Loads forum posts for one category through BaseCategoryRepository's loadPage. It uses a
 * ForumPostRepository store, the "posts" endpoint and a category filter added to every query.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PostList;
import io.aida.plato.repository.ForumPostRepository;
import io.aida.plato.data.loader.BaseCategoryRepository;
import io.aida.plato.data.loader.CategoryRepository;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryPostRepository extends BaseCategoryRepository<PostList> implements CategoryRepository<PostList> {
   /**
    * Set once in the constructor and appended as is to every query.
    */
   private final String categoryId;

   public CategoryPostRepository(Context context, String featureId, Level level, String categoryId) {
      super(context, featureId, level, new ForumPostRepository(context, featureId, level, categoryId));
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(featureId, "featureId");
      Intrinsics.checkNotNullParameter(level, "level");
      Intrinsics.checkNotNullParameter(categoryId, "categoryId");
      this.categoryId = categoryId;
   }

   @Override
   public void load(String before, String after, String state, Map<String, String> params, Map<String, ? extends List<String>> arrayParams, LoadCallback<PostList> callback) {
      Intrinsics.checkNotNullParameter(before, "before");
      Intrinsics.checkNotNullParameter(after, "after");
      Intrinsics.checkNotNullParameter(params, "params");
      Intrinsics.checkNotNullParameter(arrayParams, "arrayParams");
      Intrinsics.checkNotNullParameter(callback, "callback");
      // Only before and after are used; state, params and arrayParams have no effect on the page
      // that is loaded.
      this.loadPage(before, after, callback);
   }

   @Override
   protected String buildQuery(String before, String after) {
      Intrinsics.checkNotNullParameter(before, "before");
      Intrinsics.checkNotNullParameter(after, "after");
      StringBuilder query = new StringBuilder();
      // The base query comes first and the filter is appended to it, so if the base returns "Q"
      // and categoryId is "7" the result is "Q&category=7".
      query.append(super.buildQuery(before, after));
      query.append("&category=");
      query.append(this.categoryId);
      return query.toString();
   }

   @Override
   protected String getEndpoint() {
      return "posts";
   }
}
