/*
 * Feature repository for the current user's SessionRating data. Ratings are cached in a
 * SessionRatingRepository keyed by level, user id and feature id. Each session id maps to its
 * ratings URL under the feature.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.data.loader.FeatureRepository;
import io.aida.plato.models.SessionRating;
import io.aida.plato.repository.SessionRatingRepository;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class SessionRatingsFeature extends FeatureRepository<SessionRating> {
  public SessionRatingsFeature(Context context, String featureId, Level level) {
    // The user id is read once at construction, so the cache stays tied to that user.
    super(context, featureId, level, new SessionRatingRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
    Intrinsics.checkNotNullParameter(level, "level");
  }

  @Override
  public String pathFor(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    // Example: session 9 under feature f gives /sessions/9/ratings for buildFeatureJsonUrl. The
    // path keeps its leading slash, unlike the blog paths.
    String format = String.format("/sessions/%s/ratings", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }

}
