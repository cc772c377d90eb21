/*
 * Last step of the published cycles chain: receives the ConversationSummaryList built in the
 * background by PublishedCyclesSupplier and passes it to the caller's LoadCallback through the
 * PublishedCyclesCallback that started the job.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.ConversationSummaryList;
import kotlin.jvm.internal.Intrinsics;

public final class PublishedCyclesResultHandler implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ConversationSummaryList> {
    final PublishedCyclesCallback publishedCyclesCallback;

    PublishedCyclesResultHandler(PublishedCyclesCallback publishedCyclesCallback) {
        this.publishedCyclesCallback = publishedCyclesCallback;
    }

    @Override
    public void onResult(ConversationSummaryList asyncResult) {
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.publishedCyclesCallback.callback.onSuccess(asyncResult);
    }
}
