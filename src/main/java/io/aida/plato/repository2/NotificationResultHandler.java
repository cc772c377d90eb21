/*
 * Last step of the notification list chain: takes the AppNotificationList parsed by
 * NotificationSupplier and passes it to the LoadCallback held by the PublishedCallback that
 * started the job.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.AppNotificationList;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationResultHandler implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<AppNotificationList> {
    final PublishedCallback publishedCallback;

    NotificationResultHandler(PublishedCallback publishedCallback) {
        this.publishedCallback = publishedCallback;
    }

    @Override
    public void onResult(AppNotificationList asyncResult) {
        Intrinsics.checkNotNullParameter(asyncResult, "p0");
        this.publishedCallback.callback.onSuccess(asyncResult);
    }
}
