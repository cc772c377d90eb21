package io.aida.plato.repository2;

import g.b.a.a_2.c_2;

import io.aida.plato.models.PlatoApp;
import io.aida.plato.util.json.JsonParser;

/**
 * Turns the raw response text into a PlatoApp. The text is held until the task runs.
 */
final class OrganisationParseTask implements c_2<PlatoApp> {
   final String result;

   @Override
   public final PlatoApp a() {
      return new PlatoApp(JsonParser.INSTANCE.parseObject(this.result));
   }

   OrganisationParseTask(String result) {
      this.result = result;
   }
}
