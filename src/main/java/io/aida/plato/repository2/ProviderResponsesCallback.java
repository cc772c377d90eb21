package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.util.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * Delivers provider responses as an OptionList. Parsing runs in ProviderResponsesSupplier and
 * delivery in ProviderResponsesResultHandler. On failure the caller only ever sees
 * onFailure(null).
 */
public final class ProviderResponsesCallback extends ResultCallback {
    final LoadCallback callback;

    ProviderResponsesCallback(FeedbackRepository repository, LoadCallback callback, Level level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onFailure(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.callback.onFailure(null);
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        g.b.a.a_2.d_2 commandBuilder = new g.b.a.a_2.d_2<>();
        commandBuilder.b(new ProviderResponsesSupplier<>(result));
        commandBuilder.c(new ProviderResponsesResultHandler(this));
        commandBuilder.a().k();
    }
}
