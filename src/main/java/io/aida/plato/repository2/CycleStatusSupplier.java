package io.aida.plato.repository2;

import io.aida.plato.models.EvaluationSummary;
import io.aida.plato.util.json.JsonParser;

/**
 * Parses one JSON object, not an array, into EvaluationSummary.
 */
final class CycleStatusSupplier<ActionResult> implements g.b.a.a_2.c_2<EvaluationSummary> {
    final String json;

    @Override
    public final EvaluationSummary a() {
        return new EvaluationSummary(JsonParser.INSTANCE.parseObject(this.json));
    }

    CycleStatusSupplier(String json) {
        this.json = json;
    }
}
