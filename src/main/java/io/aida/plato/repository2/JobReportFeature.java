/*
 * Remote repository for the "job_reports" resource, with a JobStateListCache as its cache.
 * fetchReport also loads one report's sections for a given day and returns them as a
 * JobSectionList.
 */
package io.aida.plato.repository2;

import android.content.Context;

import androidx.annotation.NonNull;

import io.aida.plato.Level;
import io.aida.plato.models.JobSectionList;
import io.aida.plato.models.NotificationTemplate;
import io.aida.plato.models.JobStageList;
import io.aida.plato.models.User;
import io.aida.plato.repository.JobStateListCache;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public final class JobReportFeature extends BaseRemoteRepository<JobStageList> {

    public JobReportFeature(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level, new JobStateListCache(context, featureId, level));
    }

    public final void fetchReport(Date date, NotificationTemplate jobReport, @NonNull final LoadCallback<JobSectionList> callback) {
        // The user comes from the context provider and is handed to the request builder without a
        // null check.
        final User currentUser = getContextProvider().getCurrentUser();
        // SimpleDateFormat uses the default locale and time zone, producing a two-digit day, a
        // two-digit month and a four-digit year separated by slashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dateSuffix = "&date="+dateFormat.format(date);

        // The suffix starts with "&" and is appended directly after what buildUrl returns for
        // "<report id>/report".
        String url = buildUrl(jobReport.getId()+"/report") + dateSuffix;

        ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser)
                .head(url)
                .asString()
                .withResponse()
                .setCallback(new ResultCallback(getLevel()) {
                    @Override
                    protected void onFailure(int code, @NotNull String message) {
                        // Any failed response is reported as onFailure(null), without its code.
                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(@NotNull String result) {
                        // The body is parsed as a JSON array of sections.
                        JSONArray arr = JsonParser.INSTANCE.parseArray(result);
                        callback.onSuccess(new JobSectionList(arr));
                    }
                });
    }

    @Override
    protected String getResourcePath() {
        return "job_reports";
    }

    @Override
    protected String getVersion() {
        return "";
    }
}
