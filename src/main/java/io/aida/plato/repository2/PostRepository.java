/*
 * Remote repository for a feature's posts. BaseRemoteRepository does the work and is given a
 * TimelineItemRepository built with the same context, feature id and level, plus "posts" as its
 * resource path.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PostList;
import io.aida.plato.repository.TimelineItemRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

import kotlin.jvm.internal.Intrinsics;

public final class PostRepository extends BaseRemoteRepository<PostList> {
   public PostRepository(Context context, String featureId, Level level) {
      super(context, featureId, level, new TimelineItemRepository(context, featureId, level));
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(featureId, "featureId");
      Intrinsics.checkNotNullParameter(level, "level");
   }

   @Override
   protected String getResourcePath() {
      return "posts";
   }
}
