/*
 * Handles the sub-organisation reply. Errors become onFailure(null). A successful reply is parsed
 * into a PlatoApp on a background job by OrganisationParseTask, after which
 * OrganisationResultCallback passes it to the stored LoadCallback.
 */
package io.aida.plato.repository2;

import com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.util.ResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class OrganisationCallback extends ResultCallback {
   /**
    * Package-visible so OrganisationResultCallback can reach it when the job finishes.
    */
   final LoadCallback callback;

   OrganisationCallback(OrganisationRepository repository, LoadCallback callback, Level level) {
      super(level);
      this.callback = callback;
   }

   @Override
   protected void onError(int code, String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      this.callback.onFailure(null);
   }

   @Override
   protected void onResult(final String result) {
      Intrinsics.checkNotNullParameter(result, "result");
      AsyncJobBuilder task = new AsyncJobBuilder();
      task.doInBackground(new OrganisationParseTask(result));
      task.doWhenFinished(new OrganisationResultCallback(this));
      task.create().start();
   }
}
