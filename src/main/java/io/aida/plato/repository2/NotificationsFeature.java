/*
 * Remote repository for the unread-notification status in one feature. It fetches the
 * my_notifications resource and keeps the result in an UnreadStatusRepository keyed by feature and
 * level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.models.UnreadStatus;
import io.aida.plato.repository.UnreadStatusRepository;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationsFeature extends BaseRemoteRepository<UnreadStatus> {
  public NotificationsFeature(Context context, String featureId, Level level) {
    super(context, featureId, level, new UnreadStatusRepository(context, featureId, level));
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
    Intrinsics.checkNotNullParameter(level, "level");
  }

  @Override
  protected String getResourcePath() {
    return "my_notifications";
  }

}
