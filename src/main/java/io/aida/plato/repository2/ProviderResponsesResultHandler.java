package io.aida.plato.repository2;

import io.aida.plato.models.OptionList;
import kotlin.jvm.internal.Intrinsics;

public final class ProviderResponsesResultHandler implements g.b.a.a_2.e_2<OptionList> {
    final ProviderResponsesCallback providerResponsesCallback;

    ProviderResponsesResultHandler(ProviderResponsesCallback providerResponsesCallback) {
        this.providerResponsesCallback = providerResponsesCallback;
    }

    @Override
    public void a(OptionList asyncResult) {
        // Throws on a null list. Otherwise it passes the list straight to the caller's callback
        // held by ProviderResponsesCallback.
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.providerResponsesCallback.callback.onSuccess(asyncResult);
    }
}
