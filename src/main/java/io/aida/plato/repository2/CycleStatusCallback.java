package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.util.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * Delivers a cycle's status as an EvaluationSummary through CycleStatusSupplier and
 * CycleStatusResultHandler. Any failure becomes onFailure(null), with the code and message
 * dropped.
 */
public final class CycleStatusCallback extends ResultCallback {
    final LoadCallback callback;

    CycleStatusCallback(FeedbackRepository repository, LoadCallback callback, Level level) {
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
        commandBuilder.b(new CycleStatusSupplier<>(result));
        commandBuilder.c(new CycleStatusResultHandler(this));
        commandBuilder.a().k();
    }
}
