package io.aida.plato.repository2;

import io.aida.plato.models.EntryList3;
import io.aida.plato.util.json.JsonParser;

/**
 * Requires the body to be a JSON array. Each parse builds a new EntryList3.
 */
final class PublishedCyclesSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<EntryList3> {
    final String json;

    @Override
    public final EntryList3 doAsync() {
        return new EntryList3(JsonParser.INSTANCE.parseArray(this.json));
    }

    PublishedCyclesSupplier(String json) {
        this.json = json;
    }
}
