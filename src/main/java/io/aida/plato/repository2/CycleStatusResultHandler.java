package io.aida.plato.repository2;

import io.aida.plato.models.EvaluationSummary;
import kotlin.jvm.internal.Intrinsics;

public final class CycleStatusResultHandler implements g.b.a.a_2.e_2<EvaluationSummary> {
    final CycleStatusCallback cycleStatusCallback;

    CycleStatusResultHandler(CycleStatusCallback cycleStatusCallback) {
        this.cycleStatusCallback = cycleStatusCallback;
    }

    @Override
    public void a(EvaluationSummary asyncResult) {
        // Throws on a null summary. Otherwise it passes the summary unchanged to the callback held
        // by CycleStatusCallback.
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.cycleStatusCallback.callback.onSuccess(asyncResult);
    }
}
