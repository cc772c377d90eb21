/*
 * Last step of the provider responses chain: receives the TopicAnswersSummaryList built in the
 * background and passes it to the caller's LoadCallback through the ProviderResponsesCallback that
 * started the job.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.TopicAnswersSummaryList;
import kotlin.jvm.internal.Intrinsics;

public final class ProviderResponsesResultHandler implements com.arasthel.asyncjob.AsyncJob.AsyncResultAction<TopicAnswersSummaryList> {
    final ProviderResponsesCallback providerResponsesCallback;

    ProviderResponsesResultHandler(ProviderResponsesCallback providerResponsesCallback) {
        this.providerResponsesCallback = providerResponsesCallback;
    }

    @Override
    public void onResult(TopicAnswersSummaryList asyncResult) {
        Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
        this.providerResponsesCallback.callback.onSuccess(asyncResult);
    }
}
