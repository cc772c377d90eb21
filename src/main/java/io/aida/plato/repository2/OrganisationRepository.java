package io.aida.plato.repository2;

import android.content.Context;

import g.b.a.a_2.c_2;
import g.b.a.a_2.d_2;
import g.b.a.a_2.e_2;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.models.UserLoginStats;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import q.z.d.Intrinsics;

/**
 * Reads the organisation from local storage, an in-memory ObjectCache and the server. Unlike slot
 * requests, server calls here are sent even when no user is signed in.
 */
public final class OrganisationRepository {
   private final Context context;

   private final Level level;

   private final io.aida.plato.repository.OrganisationRepository storage;

   private final UserApi session;

   public OrganisationRepository(Context context, Level level) {
      Intrinsics.e(context, "context");
      Intrinsics.e(level, "level");
      this.context = context;
      this.level = level;
      this.storage = new io.aida.plato.repository.OrganisationRepository(this.context, this.level);
      this.session = new UserApi(this.context, this.level);
   }

   /**
    * The lookup runs inside a storage transaction. It is marked successful only if findById
    * returns, and the finally block ends it even when findById throws.
    */
   private final PlatoApp getOrganisationFromStore(String id) {
      PlatoApp organisation;
      try {
         this.storage.beginTransaction();
         organisation = (PlatoApp)this.storage.findById(id);
         this.storage.setTransactionSuccessful();
      } finally {
         this.storage.endTransaction();
      }

      return organisation;
   }

   /**
    * Uses the cache entry keyed by the level's organisation id. On a miss, the first stored
    * organisation is cached under that key and returned.
    */
   public final PlatoApp getCurrentOrganisation() {
      ObjectCache cache = ObjectCache.Companion.getInstance();
      Object cached = cache.get(this.level.getOrganisationId());
      if (cached != null) {
         return (PlatoApp)cached;
      }

      PlatoApp organisation = (PlatoApp)this.storage.findFirst();
      cache.put(this.level.getOrganisationId(), organisation);
      return organisation;
   }

   /**
    * Fetches the organisation from the server. On success the result goes into ObjectCache under
    * its own id, so getCurrentOrganisation finds it only if that id equals the level's
    * organisation id.
    */
   public final void fetchOrganisation(final LoadCallback<PlatoApp> callback) {
      Intrinsics.e(callback, "callback");
      String url = this.level.getOrganisationUrl();
      User user = this.session.getCurrentUser();
      ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).c(url).l().j().e(new ResultCallback(this.level) {
         @Override
         protected void onError(int code, String message) {
            Intrinsics.e(message, "message");
            callback.onFailure((PlatoApp)null);
         }

         @Override
         protected void onResult(final String result) {
            Intrinsics.e(result, "result");
            d_2 task = new d_2();
            task.b(new c_2<PlatoApp>() {
               @Override
               public final PlatoApp a() {
                  return OrganisationRepository.this.getOrganisationFromStore(result);
               }
            });
            task.c(new e_2<PlatoApp>() {
               @Override
               public void a(PlatoApp asyncResult) {
                  Intrinsics.e(asyncResult, "asyncResult");
                  ObjectCache.Companion.getInstance().put(asyncResult.getId(), asyncResult);
                  callback.onSuccess(asyncResult);
               }
            });
            task.a().k();
         }
      });
   }

   public final void fetchStats(final LoadCallback<UserLoginStats> callback) {
      Intrinsics.e(callback, "callback");
      String url = this.level.buildJsonUrl("stats");
      User user = this.session.getCurrentUser();
      ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).c(url).l().j().e(new ResultCallback(this.level) {
         @Override
         protected void onError(int code, String message) {
            Intrinsics.e(message, "message");
            callback.onFailure((UserLoginStats)null);
         }

         @Override
         protected void onResult(String result) {
            Intrinsics.e(result, "result");
            UserLoginStats stats = new UserLoginStats(JsonParser.INSTANCE.parseObject(result));
            callback.onSuccess(stats);
         }
      });
   }

   public final boolean isStoreEmpty() {
      return this.storage.isEmpty();
   }

   /**
    * The code is used as the last path segment. Parsing and delivery are handled by
    * OrganisationCallback.
    */
   public final void loadSubOrganisations(String code, LoadCallback<PlatoApp> callback) {
      Intrinsics.e(code, "code");
      Intrinsics.e(callback, "callback");
      String url = this.level.buildJsonUrl("sub_organisations/" + code);
      User user = this.session.getCurrentUser();
      ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).c(url).l().j().e(new OrganisationCallback(this, callback, this.level));
   }

   public final void saveOrganisation(PlatoApp organisation) {
      Intrinsics.e(organisation, "organisation");
      this.getOrganisationFromStore(organisation.toString());
   }
}
