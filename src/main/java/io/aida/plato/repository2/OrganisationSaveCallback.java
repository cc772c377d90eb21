package io.aida.plato.repository2;

import io.aida.plato.models.PlatoApp;

public final class OrganisationSaveCallback implements g.b.a.a_2.e_2<PlatoApp> {
    final OrganisationFetchCallback this$0;

    OrganisationSaveCallback(OrganisationFetchCallback organisationFetchCallback) {
        this.this$0 = organisationFetchCallback;
    }

    /**
     * Caches the organisation under its id before the caller sees it, so lookups made from the
     * callback find it.
     */
    @Override
    public void a(PlatoApp platoApp) {
        ObjectCache.Companion.getInstance().put(platoApp.getId(), platoApp);
        this.this$0.$callback.onSuccess(platoApp);
    }
}
