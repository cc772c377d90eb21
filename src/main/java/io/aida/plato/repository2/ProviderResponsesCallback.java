/*
 * Response handler for FeedbackRepository.getProviderResponses, which creates one instance for
 * each request it sends.
 */
package io.aida.plato.repository2;

import io.aida.plato.Level;
import io.aida.plato.util.ResultCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * Delivers provider responses as an TopicAnswersSummaryList. Parsing runs in ProviderResponsesSupplier and
 * delivery in ProviderResponsesResultHandler. On failure the caller only ever sees
 * onFailure(null).
 */
public final class ProviderResponsesCallback extends ResultCallback {
    /**
     * Package-private and raw-typed so ProviderResponsesResultHandler can call onSuccess on it
     * with the parsed list.
     */
    final LoadCallback callback;

    ProviderResponsesCallback(FeedbackRepository repository, LoadCallback callback, Level level) {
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
        // Each successful response starts a new AsyncJob. The supplier parses the body as a JSON
        // array in the background, and the handler forwards the result when the job finishes.
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder commandBuilder = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        commandBuilder.doInBackground(new ProviderResponsesSupplier<>(result));
        commandBuilder.doWhenFinished(new ProviderResponsesResultHandler(this));
        commandBuilder.create().start();
    }
}
