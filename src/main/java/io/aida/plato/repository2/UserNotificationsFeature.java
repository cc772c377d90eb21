/*
 * Remote repository for a feature's notification feed. It fetches the my_notifications resource as
 * a FeedPostList and stores it in a NotificationCache keyed by feature and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.models.FeedPostList;
import io.aida.plato.repository.NotificationCache;

import kotlin.jvm.internal.Intrinsics;

public final class UserNotificationsFeature extends BaseRemoteRepository<FeedPostList> {
  public UserNotificationsFeature(Context context, String featureId, Level level) {
    super(context, featureId, level, new NotificationCache(context, featureId, level));
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
    Intrinsics.checkNotNullParameter(level, "level");
  }

  @Override
  protected String getResourcePath() {
    return "my_notifications";
  }

}
