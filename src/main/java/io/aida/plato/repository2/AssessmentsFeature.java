/*
 * Joins the remote assessments resource to a local AssessmentCache; BaseRemoteRepository does the
 * loading.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.repository.AssessmentCache;
import io.aida.plato.models.ItemCollection;
import io.aida.plato.data.loader.BaseRemoteRepository;

/**
 * Assessments from the "assessments" resource, cached per endpoint and level.
 */
public final class AssessmentsFeature extends BaseRemoteRepository<ItemCollection> {
  public AssessmentsFeature(Context context, String endPoint, Level level) {
    // The cache gets the same endpoint and level, so both sides address one feature.
    super(context, endPoint, level, new AssessmentCache(context, endPoint, level));
  }
  
  @Override
  protected String getResourcePath() {
    return "assessments";
  }
}
