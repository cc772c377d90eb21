package io.aida.plato.repository2;

import io.aida.plato.models.ListEntryList;
import io.aida.plato.util.json.JsonParser;

/**
 * Expects a JSON array of providers, wrapped in ListEntryList.
 */
final class ProvidersSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<ListEntryList> {
    final String json;

    @Override
    public final ListEntryList doAsync() {
        return new ListEntryList(JsonParser.INSTANCE.parseArray(this.json));
    }

    ProvidersSupplier(String json) {
        this.json = json;
    }
}
