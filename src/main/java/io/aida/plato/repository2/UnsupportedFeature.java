package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.data.loader.FeatureRepository;
import io.aida.plato.models.NotificationViewRecord;
import io.aida.plato.repository.UserNotificationItemViewRepository;

import kotlin.jvm.internal.Intrinsics;

/**
 * Feature repository that keeps per-user NotificationViewRecord data in a
 * UserNotificationItemViewRepository but has no per-item endpoint.
 */
public final class UnsupportedFeature extends FeatureRepository<NotificationViewRecord> {
  public UnsupportedFeature(Context context, String featureId, Level level) {
    super(context, featureId, level, new UserNotificationItemViewRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
    Intrinsics.checkNotNullParameter(level, "level");
  }

  @Override
  public String pathFor(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    // Every call throws IllegalStateException, so callers must not route per-item requests through
    // this repository. A null itemId fails earlier, at the null check.
    throw new IllegalStateException("Not Applicable");
  }

}
