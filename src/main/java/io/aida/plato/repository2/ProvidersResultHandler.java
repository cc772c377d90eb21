package io.aida.plato.repository2;

import io.aida.plato.models.ListEntryList;
import kotlin.jvm.internal.Intrinsics;

public final class ProvidersResultHandler implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ListEntryList> {
    final ProvidersCallback providersCallback;

    ProvidersResultHandler(ProvidersCallback providersCallback) {
        this.providersCallback = providersCallback;
    }

    @Override
    public void onResult(ListEntryList asyncResult) {
        // Throws on null. Otherwise the list reaches the callback held by ProvidersCallback.
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.providersCallback.callback.onSuccess(asyncResult);
    }
}
