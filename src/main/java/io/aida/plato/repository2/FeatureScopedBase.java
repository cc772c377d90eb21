/*
 * Base for LikableVoter types that belong to one feature. It passes the context, level and
 * ItemRecord cache up to LikableVoter and keeps the feature id so that subclasses can build
 * feature-scoped URLs through getFeatureId.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemRecord;

import kotlin.jvm.internal.Intrinsics;

public abstract class FeatureScopedBase extends LikableVoter {
  private String featureId;

  public FeatureScopedBase(Context context, Level level, String featureId, UserFeatureCache<ItemRecord> repository) {
    super(context, level, repository);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(level, "level");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
    Intrinsics.checkNotNullParameter(repository, "repository");
    this.featureId = featureId;
  }

  /**
   * The id is assigned only in the constructor, so subclasses see the value they were created
   * with.
   */
  protected final String getFeatureId() {
    return this.featureId;
  }
}
