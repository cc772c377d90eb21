package io.aida.plato.repository2;

import io.aida.plato.models.PlatoApp;
import io.aida.plato.util.json.JsonParser;

/**
 * Background step that builds a PlatoApp from the response, then either copies the requested
 * organisation's timestamp or clears the flag.
 */
final class OrganisationParseTask<ActionResult> implements g.b.a.a_2.c_2<PlatoApp> {
    final String $result;
    final OrganisationFetchCallback this$0;

    OrganisationParseTask(OrganisationFetchCallback organisationFetchCallback, String str) {
        this.this$0 = organisationFetchCallback;
        this.$result = str;
    }

    @Override
    public final PlatoApp a() {
        PlatoApp platoApp = new PlatoApp(JsonParser.instance.parseObject(this.$result));
        if (this.this$0.$withTimestamp) {
            this.this$0.$receiver.setItemTimestamp(platoApp, this.this$0.$organisation.getTimestamp(), false);
        } else {
            this.this$0.$receiver.setItemFlag(platoApp, false);
        }
        return platoApp;
    }
}
