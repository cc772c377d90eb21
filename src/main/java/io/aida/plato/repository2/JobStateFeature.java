/*
 * Loads pages of jobs for one job state within a feature and caches them in a JobStateJobCache
 * keyed by feature, level and job state id. fetch ignores the query and both filter maps and hands
 * the before and after cursors to the inherited fetchPage. The paging URL comes from the base
 * class and is extended here with a job-state filter.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseCategoryRepository;
import io.aida.plato.data.loader.CategoryRepository;
import io.aida.plato.models.JobList;
import io.aida.plato.repository.JobStateJobCache;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public final class JobStateFeature extends BaseCategoryRepository<JobList> implements CategoryRepository<JobList> {
  private final String jobStateId;

  public JobStateFeature(Context context, String featureId, Level level, String jobStateId) {
    super(context, featureId, level, new JobStateJobCache(context, featureId, level, jobStateId));
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
    Intrinsics.checkNotNullParameter(level, "level");
    Intrinsics.checkNotNullParameter(jobStateId, "jobStateId");
    this.jobStateId = jobStateId;
  }

  @Override
  public void fetch(String before, String after, String query, Map<String, String> params, Map<String, ? extends List<String>> arrayParams, LoadCallback<JobList> callback) {
    Intrinsics.checkNotNullParameter(before, "before");
    Intrinsics.checkNotNullParameter(after, "after");
    Intrinsics.checkNotNullParameter(params, "params");
    Intrinsics.checkNotNullParameter(arrayParams, "arrayParams");
    Intrinsics.checkNotNullParameter(callback, "callback");
    fetchPage(before, after, callback);
  }

  @Override
  protected String buildUrl(String before, String after) {
    Intrinsics.checkNotNullParameter(before, "before");
    Intrinsics.checkNotNullParameter(after, "after");
    // Example: job state s7 turns the base URL U into U&service_provider=true&job_state_id=s7.
    String buildUrl = super.buildUrl(before, after);
    return buildUrl + "&service_provider=true&job_state_id=" + this.jobStateId;
  }

  @Override
  protected String endpoint() {
    return "jobs";
  }

}
