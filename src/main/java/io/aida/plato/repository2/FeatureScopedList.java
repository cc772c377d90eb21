package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemViewRecord;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for SocialItemFeature types bound to one feature id, which is fixed at construction and read
 * through getFeatureId.
 */
public abstract class FeatureScopedList extends SocialItemFeature {
  private String featureId;

  public FeatureScopedList(Context context, Level level, String featureId, UserFeatureCache<ItemViewRecord> repository) {
    super(context, level, repository);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(level, "level");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
    Intrinsics.checkNotNullParameter(repository, "repository");
    // Assigned after super returns, so the field is still null while the superclass constructor
    // runs.
    this.featureId = featureId;
  }

  protected final String getFeatureId() {
    return this.featureId;
  }
}
