/*
 * Final step of a single organisation fetch: puts the parsed organisation into ObjectCache under
 * its id, then reports it through the LoadCallback held by the fetch callback.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.PlatoApp;

public final class OrganisationSaveCallback implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<PlatoApp> {
    final OrganisationFetchCallback this$0;

    OrganisationSaveCallback(OrganisationFetchCallback organisationFetchCallback) {
        this.this$0 = organisationFetchCallback;
    }

    @Override
    public void onResult(PlatoApp platoApp) {
        ObjectCache.Companion.getInstance().put(platoApp.getId(), platoApp);
        this.this$0.$callback.onSuccess(platoApp);
    }
}
