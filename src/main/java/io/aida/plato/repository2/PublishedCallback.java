package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.util.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * Turns a notifications response into a AppNotificationList for the caller. A failure reaches the
 * caller as onFailure(null), with the code and message dropped.
 */
public final class PublishedCallback extends ResultCallback {
    final LoadCallback callback;

    PublishedCallback(NotificationRepository repository, LoadCallback callback, Level level) {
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
        commandBuilder.doInBackground(new NotificationSupplier<>(result));
        commandBuilder.doWhenFinished(new NotificationResultHandler(this));
        commandBuilder.create().start();
    }
}
