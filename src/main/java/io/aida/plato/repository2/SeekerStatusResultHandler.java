/*
 * Last step of the seeker status chain: receives the FeedbackSummary built by SeekerStatusSupplier
 * and passes it to the LoadCallback held by the SeekerStatusCallback that started the job.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.FeedbackSummary;
import kotlin.jvm.internal.Intrinsics;

public final class SeekerStatusResultHandler implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<FeedbackSummary> {
    final SeekerStatusCallback seekerStatusCallback;

    SeekerStatusResultHandler(SeekerStatusCallback seekerStatusCallback) {
        this.seekerStatusCallback = seekerStatusCallback;
    }

    @Override
    public void onResult(FeedbackSummary asyncResult) {
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.seekerStatusCallback.callback.onSuccess(asyncResult);
    }
}
