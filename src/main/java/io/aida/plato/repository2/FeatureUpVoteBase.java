/*
 * Base for VoteRepository types tied to one feature. It hands the context, level and ItemReference
 * up-vote cache to VoteRepository and keeps the feature id, which subclasses read through
 * getFeatureId to build their vote URLs.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.api.cache.UserFeatureCache;
import io.aida.plato.models.ItemReference;

import kotlin.jvm.internal.Intrinsics;

public abstract class FeatureUpVoteBase extends VoteRepository {
  private String featureId;

  public FeatureUpVoteBase(Context context, Level level, String featureId, UserFeatureCache<ItemReference> upVoteRepository) {
    super(context, level, upVoteRepository);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(level, "level");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
    Intrinsics.checkNotNullParameter(upVoteRepository, "upVoteRepository");
    this.featureId = featureId;
  }

  /**
   * Set only in the constructor and never changed in the shown code.
   */
  protected final String getFeatureId() {
    return this.featureId;
  }
}
