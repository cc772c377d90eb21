/*
 * Last step of OrganisationCallback's background job: hands the parsed PlatoApp to the owner's
 * LoadCallback as a success.
 */
package io.aida.plato.repository2;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;

import io.aida.plato.models.PlatoApp;

import kotlin.jvm.internal.Intrinsics;

public final class OrganisationResultCallback implements AsyncResultAction<PlatoApp> {
   final OrganisationCallback owner;

   @Override
   public void onResult(PlatoApp asyncResult) {
      Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
      this.owner.callback.onSuccess(asyncResult);
   }

   OrganisationResultCallback(OrganisationCallback owner) {
      this.owner = owner;
   }
}
