/*
 * Handles responses for FeedbackRepository.getSeekerStatus. A failed request reaches the caller as
 * onFailure(null). A successful body is parsed into a FeedbackSummary by SeekerStatusSupplier in a
 * background AsyncJob, and SeekerStatusResultHandler then hands it to the caller.
 */
package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.util.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

public final class SeekerStatusCallback extends ResultCallback {
    /**
     * Package-private and raw-typed so SeekerStatusResultHandler can call onSuccess on it.
     */
    final LoadCallback callback;

    SeekerStatusCallback(FeedbackRepository repository, LoadCallback callback, Level level) {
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
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder commandBuilder = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        commandBuilder.doInBackground(new SeekerStatusSupplier<>(result));
        commandBuilder.doWhenFinished(new SeekerStatusResultHandler(this));
        commandBuilder.create().start();
    }
}
