/*
 * Last step of the providers chain: receives the FeedbackScoreRecordList built by
 * ProvidersSupplier and passes it to the LoadCallback held by the ProvidersCallback that started
 * the job.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.FeedbackScoreRecordList;
import kotlin.jvm.internal.Intrinsics;

public final class ProvidersResultHandler implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<FeedbackScoreRecordList> {
    final ProvidersCallback providersCallback;

    ProvidersResultHandler(ProvidersCallback providersCallback) {
        this.providersCallback = providersCallback;
    }

    @Override
    public void onResult(FeedbackScoreRecordList asyncResult) {
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.providersCallback.callback.onSuccess(asyncResult);
    }
}
