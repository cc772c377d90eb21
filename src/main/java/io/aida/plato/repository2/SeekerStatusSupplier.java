/*
 * Background action for the seeker status chain: parses the body as one JSON object, not an array,
 * and wraps it in a new FeedbackSummary.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.FeedbackSummary;
import io.aida.plato.util.json.JsonParser;

final class SeekerStatusSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<FeedbackSummary> {
    final String json;

    @Override
    public final FeedbackSummary doAsync() {
        return new FeedbackSummary(JsonParser.INSTANCE.parseObject(this.json));
    }

    SeekerStatusSupplier(String json) {
        this.json = json;
    }
}
