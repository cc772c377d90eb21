package io.aida.plato.repository2;

import io.aida.plato.models.TopicAnswersSummaryList;
import io.aida.plato.util.json.JsonParser;

/**
 * The provider responses body must be a JSON array, which is wrapped in TopicAnswersSummaryList.
 */
final class ProviderResponsesSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<TopicAnswersSummaryList> {
    final String json;

    @Override
    public final TopicAnswersSummaryList doAsync() {
        return new TopicAnswersSummaryList(JsonParser.INSTANCE.parseArray(this.json));
    }

    ProviderResponsesSupplier(String json) {
        this.json = json;
    }
}
