/*
 * Last step of the cycle status chain: receives the EvaluationSummary built by CycleStatusSupplier
 * and passes it to the LoadCallback held by the CycleStatusCallback that started the job.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.EvaluationSummary;
import kotlin.jvm.internal.Intrinsics;

public final class CycleStatusResultHandler implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<EvaluationSummary> {
    final CycleStatusCallback cycleStatusCallback;

    CycleStatusResultHandler(CycleStatusCallback cycleStatusCallback) {
        this.cycleStatusCallback = cycleStatusCallback;
    }

    @Override
    public void onResult(EvaluationSummary asyncResult) {
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.cycleStatusCallback.callback.onSuccess(asyncResult);
    }
}
