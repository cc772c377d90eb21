/*
 * Binds a FeatureRepository of ItemFeedbackData to one feature and level, backed by a
 * UserAttendanceTelemetryCache keyed by the current user id, the level and the feature id. Every
 * item resolves to one shared attendance_telemetries URL under the feature.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.data.loader.FeatureRepository;
import io.aida.plato.models.ItemFeedbackData;
import io.aida.plato.repository.UserAttendanceTelemetryCache;

import kotlin.jvm.internal.Intrinsics;

public final class AttendanceTelemetryFeature extends FeatureRepository<ItemFeedbackData> {
  public AttendanceTelemetryFeature(Context context, String featureId, Level level) {
    // The user id is read once here, so the cache stays bound to whichever user was current when
    // this object was built.
    super(context, featureId, level, new UserAttendanceTelemetryCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
    Intrinsics.checkNotNullParameter(level, "level");
  }

  @Override
  public String pathFor(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    // itemId is checked for null but not used, so every item gives the same URL: the feature JSON
    // URL for the feature id plus attendance_telemetries.
    return getLevel().buildFeatureJsonUrl(getFeatureId(), "attendance_telemetries");
  }

}
