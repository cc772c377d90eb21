package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.util.ResultCallback;

/**
 * Response handler for fetchOrganisation. On success it parses on a background job, then caches
 * and reports the result. Errors report null failure.
 */
public final class OrganisationFetchCallback extends ResultCallback {
    final OrganisationFeature $receiver;
    final LoadCallback $callback;
    /**
     * When true, the fetched organisation takes the timestamp of $organisation, the one that was
     * requested.
     */
    final boolean $withTimestamp;
    final PlatoApp $organisation;

    OrganisationFetchCallback(OrganisationFeature organisationFeature, LoadCallback loadCallback, boolean z, PlatoApp platoApp, Level level) {
        super(level);
        this.$receiver = organisationFeature;
        this.$callback = loadCallback;
        this.$withTimestamp = z;
        this.$organisation = platoApp;
    }

    @Override
    protected void onError(int i, String str) {
        this.$callback.onFailure(null);
    }

    @Override
    protected void onResult(String str) {
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder job = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        job.doInBackground(new OrganisationParseTask<>(this, str));
        job.doWhenFinished(new OrganisationSaveCallback(this));
        job.create().start();
    }
}
