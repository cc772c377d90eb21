package io.aida.plato.repository2;

import g.b.a.a_2.e_2;

import io.aida.plato.models.PlatoApp;

import q.z.d.Intrinsics;

/**
 * Hands the parsed organisation to the owner's callback. Unlike fetchOrganisation, it does not put
 * the result into ObjectCache.
 */
public final class OrganisationResultCallback implements e_2<PlatoApp> {
   final OrganisationCallback owner;

   @Override
   public void a(PlatoApp asyncResult) {
      Intrinsics.e(asyncResult, "asyncResult");
      this.owner.callback.onSuccess(asyncResult);
   }

   OrganisationResultCallback(OrganisationCallback owner) {
      this.owner = owner;
   }
}
