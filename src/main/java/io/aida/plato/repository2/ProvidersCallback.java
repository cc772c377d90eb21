package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.util.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * Delivers a cycle's providers as a FeedbackScoreRecordList through ProvidersSupplier and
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
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder commandBuilder = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        commandBuilder.doInBackground(new ProvidersSupplier<>(result));
        commandBuilder.doWhenFinished(new ProvidersResultHandler(this));
        commandBuilder.create().start();
    }
}
