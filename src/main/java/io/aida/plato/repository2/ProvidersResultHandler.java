package io.aida.plato.repository2;

import io.aida.plato.models.ListEntryList;
import kotlin.jvm.internal.Intrinsics;

public final class ProvidersResultHandler implements g.b.a.a_2.e_2<ListEntryList> {
    final ProvidersCallback providersCallback;

    ProvidersResultHandler(ProvidersCallback providersCallback) {
        this.providersCallback = providersCallback;
    }

    @Override
    public void a(ListEntryList asyncResult) {
        // Throws on null. Otherwise the list reaches the callback held by ProvidersCallback.
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.providersCallback.callback.onSuccess(asyncResult);
    }
}
