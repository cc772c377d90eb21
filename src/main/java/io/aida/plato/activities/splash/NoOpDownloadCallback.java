/*
 * LoadCallback for PlatoApp whose success and failure handlers both do nothing, for calls whose
 * result the caller ignores; its constructor is package-private.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository2.LoadCallback;

import java.util.List;

public final class NoOpDownloadCallback extends LoadCallback<PlatoApp> {
    NoOpDownloadCallback() {
    }

    @Override
    public void onFailure(List<String> reason) {
    }

    @Override
    public void onSuccess(PlatoApp data) {
    }
}
