package io.aida.plato.repository2;

import io.aida.plato.models.ConversationSummaryList;
import io.aida.plato.util.json.JsonParser;

/**
 * Requires the body to be a JSON array. Each parse builds a new ConversationSummaryList.
 */
final class PublishedCyclesSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<ConversationSummaryList> {
    final String json;

    @Override
    public final ConversationSummaryList doAsync() {
        return new ConversationSummaryList(JsonParser.INSTANCE.parseArray(this.json));
    }

    PublishedCyclesSupplier(String json) {
        this.json = json;
    }
}
