package io.aida.plato.repository2;

import io.aida.plato.models.OptionList;
import io.aida.plato.util.json.JsonParser;

/**
 * The provider responses body must be a JSON array, which is wrapped in OptionList.
 */
final class ProviderResponsesSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<OptionList> {
    final String json;

    @Override
    public final OptionList doAsync() {
        return new OptionList(JsonParser.INSTANCE.parseArray(this.json));
    }

    ProviderResponsesSupplier(String json) {
        this.json = json;
    }
}
