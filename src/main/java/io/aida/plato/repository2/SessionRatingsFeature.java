package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.data.loader.FeatureRepository;
import io.aida.plato.models.SessionRating;
import io.aida.plato.repository.SessionRatingRepository;

import q.z.d.j_2;
import q.z.d.x_2;

import java.util.Arrays;

/**
 * Feature repository for session ratings, cached per user, level and feature id.
 */
public final class SessionRatingsFeature extends FeatureRepository<SessionRating> {
  public SessionRatingsFeature(Context context, String featureId, Level level) {
    super(context, featureId, level, new SessionRatingRepository(context, level, CurrentUser.instance.getUserId(context, level), featureId));
    j_2.e(context, "context");
    j_2.e(featureId, "featureId");
    j_2.e(level, "level");
  }

  @Override
  public String pathFor(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    x_2 stringCompanion = x_2.a;
    // Example: itemId "42" gives "/sessions/42/ratings", which is resolved under this feature's
    // JSON base URL. The id is inserted verbatim.
    String format = String.format("/sessions/%s/ratings", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }

}
