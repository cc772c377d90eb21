/*
 * Background action for the providers chain behind FeedbackRepository.getProviders.
 * ProvidersCallback creates one for each successful response, and ProvidersResultHandler receives
 * what doAsync returns.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.FeedbackScoreRecordList;
import io.aida.plato.util.json.JsonParser;

/**
 * Expects a JSON array of providers, wrapped in FeedbackScoreRecordList.
 */
final class ProvidersSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<FeedbackScoreRecordList> {
    final String json;

    @Override
    public final FeedbackScoreRecordList doAsync() {
        return new FeedbackScoreRecordList(JsonParser.INSTANCE.parseArray(this.json));
    }

    ProvidersSupplier(String json) {
        this.json = json;
    }
}
