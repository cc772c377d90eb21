package io.aida.plato.repository2;

import io.aida.plato.models.PostSummaryList;
import io.aida.plato.util.json.JsonParser;

/**
 * Expects the response body to be a JSON array, wrapped as a PostSummaryList.
 */
final class NotificationSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<PostSummaryList> {
    final String json;

    @Override
    public final PostSummaryList doAsync() {
        return new PostSummaryList(JsonParser.INSTANCE.parseArray(this.json));
    }

    NotificationSupplier(String json) {
        this.json = json;
    }
}
