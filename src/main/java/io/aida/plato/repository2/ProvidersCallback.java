package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.util.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * Delivers a cycle's providers as a ListEntryList through ProvidersSupplier and
 * ProvidersResultHandler. A failed request drops the code and message and calls onFailure(null).
 */
public final class ProvidersCallback extends ResultCallback {
    final LoadCallback callback;

    ProvidersCallback(FeedbackRepository repository, LoadCallback callback, Level level) {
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
        commandBuilder.b(new ProvidersSupplier<>(result));
        commandBuilder.c(new ProvidersResultHandler(this));
        commandBuilder.a().k();
    }
}
