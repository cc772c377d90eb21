package io.aida.plato.repository2;

import com.arasthel.asyncjob.AsyncJob.AsyncAction;

import io.aida.plato.models.PlatoApp;
import io.aida.plato.util.json.JsonParser;

/**
 * Turns the raw response text into a PlatoApp. The text is held until the task runs.
 * Built with the OrganisationFetchCallback, it then either copies the requested organisation's
 * timestamp or clears the flag; built without one, it only parses.
 */
final class OrganisationParseTask<ActionResult> implements AsyncAction<PlatoApp> {
   final String result;
   final OrganisationFetchCallback this$0;

   @Override
   public final PlatoApp doAsync() {
      PlatoApp platoApp = new PlatoApp(JsonParser.INSTANCE.parseObject(this.result));
      if (this.this$0 == null) {
         return platoApp;
      }
      if (this.this$0.$withTimestamp) {
         this.this$0.$receiver.setItemTimestamp(platoApp, this.this$0.$organisation.getTimestamp(), false);
      } else {
         this.this$0.$receiver.setItemFlag(platoApp, false);
      }
      return platoApp;
   }

   OrganisationParseTask(String result) {
      this.result = result;
      this.this$0 = null;
   }

   OrganisationParseTask(OrganisationFetchCallback organisationFetchCallback, String result) {
      this.this$0 = organisationFetchCallback;
      this.result = result;
   }
}
