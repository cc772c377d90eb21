package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseCategoryRepository;
import io.aida.plato.data.loader.CategoryRepository;
import io.aida.plato.models.EntryList;
import io.aida.plato.repository.JobStateJobCache;

import q.z.d.j_2;

import java.util.List;
import java.util.Map;

/**
 * Category repository that lists jobs filtered to one job state, requested with the
 * service_provider flag set.
 */
public final class JobStateFeature extends BaseCategoryRepository<EntryList> implements CategoryRepository<EntryList> {
  private final String jobStateId;

  public JobStateFeature(Context context, String featureId, Level level, String jobStateId) {
    super(context, featureId, level, new JobStateJobCache(context, featureId, level, jobStateId));
    j_2.e(context, "context");
    j_2.e(featureId, "featureId");
    j_2.e(level, "level");
    j_2.e(jobStateId, "jobStateId");
    this.jobStateId = jobStateId;
  }

  @Override
  public void fetch(String before, String after, String query, Map<String, String> params, Map<String, ? extends List<String>> arrayParams, LoadCallback<EntryList> callback) {
    j_2.e(before, "before");
    j_2.e(after, "after");
    j_2.e(params, "params");
    j_2.e(arrayParams, "arrayParams");
    j_2.e(callback, "callback");
    fetchPage(before, after, callback);
  }

  @Override
  protected String buildUrl(String before, String after) {
    j_2.e(before, "before");
    j_2.e(after, "after");
    String buildUrl = super.buildUrl(before, after);
    // The extra parameters are joined with "&", so they assume super.buildUrl already ends inside
    // a query string. Example: jobStateId "7" appends "&service_provider=true&job_state_id=7".
    return buildUrl + "&service_provider=true&job_state_id=" + this.jobStateId;
  }

  @Override
  protected String endpoint() {
    return "jobs";
  }

}
