package io.aida.plato.repository2;

import g.b.a.a_2.d_2;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.util.ResultCallback;

import q.z.d.Intrinsics;

/**
 * Handles the sub-organisation response. Errors reach the callback as null. On success the body is
 * turned into a PlatoApp by OrganisationParseTask, then passed on by OrganisationResultCallback.
 */
public final class OrganisationCallback extends ResultCallback {
   final LoadCallback callback;

   OrganisationCallback(OrganisationRepository repository, LoadCallback callback, Level level) {
      super(level);
      this.callback = callback;
   }

   @Override
   protected void onError(int code, String message) {
      Intrinsics.e(message, "message");
      this.callback.onFailure((PlatoApp)null);
   }

   @Override
   protected void onResult(final String result) {
      Intrinsics.e(result, "result");
      d_2 task = new d_2();
      task.b(new OrganisationParseTask(result));
      task.c(new OrganisationResultCallback(this));
      task.a().k();
   }
}
