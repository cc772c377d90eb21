/*
 * Background action for the cycle status chain: parses the stored response body as one JSON
 * object, not an array, and wraps it in a new EvaluationSummary.
 */
package io.aida.plato.repository2;

import io.aida.plato.models.EvaluationSummary;
import io.aida.plato.util.json.JsonParser;

final class CycleStatusSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<EvaluationSummary> {
    final String json;

    @Override
    public final EvaluationSummary doAsync() {
        return new EvaluationSummary(JsonParser.INSTANCE.parseObject(this.json));
    }

    CycleStatusSupplier(String json) {
        this.json = json;
    }
}
