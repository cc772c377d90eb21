/*
 * Handles responses for FeedbackRepository.getPublishedCycles. Failures reach the caller as
 * onFailure(null), with the code and message dropped. A successful body is parsed into a
 * ConversationSummaryList by PublishedCyclesSupplier in a background AsyncJob, and
 * PublishedCyclesResultHandler then hands it on.
 */
package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.util.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

public final class PublishedCyclesCallback extends ResultCallback {
    /**
     * Package-private so PublishedCyclesResultHandler can reach it and deliver the parsed list.
     */
    final LoadCallback callback;

    PublishedCyclesCallback(FeedbackRepository repository, LoadCallback callback, Level level) {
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
        commandBuilder.doInBackground(new PublishedCyclesSupplier<>(result));
        commandBuilder.doWhenFinished(new PublishedCyclesResultHandler(this));
        commandBuilder.create().start();
    }
}
