/*
 * Handles the response of a single organisation fetch. It keeps the feature, the caller's
 * callback, the timestamp flag and the requested organisation. On any error it fails the caller
 * with null. On success it parses the result in an AsyncJob with OrganisationParseTask and passes
 * the parsed organisation to OrganisationSaveCallback.
 */
package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.util.ResultCallback;

public final class OrganisationFetchCallback extends ResultCallback {
    final OrganisationFeature $receiver;
    final LoadCallback $callback;
    final boolean $withTimestamp;
    final PlatoApp $organisation;

    OrganisationFetchCallback(OrganisationFeature organisationFeature, LoadCallback loadCallback, boolean withTimestamp, PlatoApp platoApp, Level level) {
        super(level);
        this.$receiver = organisationFeature;
        this.$callback = loadCallback;
        this.$withTimestamp = withTimestamp;
        this.$organisation = platoApp;
    }

    @Override
    protected void onError(int statusCode, String message) {
        // The status code and message are dropped.
        this.$callback.onFailure(null);
    }

    @Override
    protected void onResult(String result) {
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder job = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        job.doInBackground(new OrganisationParseTask<>(this, result));
        job.doWhenFinished(new OrganisationSaveCallback(this));
        job.create().start();
    }
}
