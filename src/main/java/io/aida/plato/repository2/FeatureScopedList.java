package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemViewRecord;

import q.z.d.j_2;

/**
 * Base for ItemFeature2 types bound to one feature id, which is fixed at construction and read
 * through getFeatureId.
 */
public abstract class FeatureScopedList extends ItemFeature2 {
  private String featureId;

  public FeatureScopedList(Context context, Level level, String featureId, UserFeatureCache<ItemViewRecord> repository) {
    super(context, level, repository);
    j_2.e(context, "context");
    j_2.e(level, "level");
    j_2.e(featureId, "featureId");
    j_2.e(repository, "repository");
    // Assigned after super returns, so the field is still null while the superclass constructor
    // runs.
    this.featureId = featureId;
  }

  protected final String getFeatureId() {
    return this.featureId;
  }
}
