/*
 * Gets the app's organisation record from the server, keeps it in local storage and in the shared
 * ObjectCache, and answers reads of the current organisation from that cache first.
 * fetchOrganisation parses and stores the reply in one storage transaction on a background job,
 * then caches it by its own id and reports it. getCurrentOrganisation checks the cache under the
 * level's organisation id and falls back to storage, caching what it loads. Stats and
 * sub-organisations are fetched with the same request builder but are neither stored nor cached.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob.AsyncAction;
import com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder;
import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.models.UserLoginStats;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class OrganisationRepository {
   private final Context context;

   private final Level level;

   /**
    * Local persistence used by every store, load and emptiness check in this class.
    */
   private final io.aida.plato.repository.OrganisationRepository storage;

   /**
    * Supplies the signed-in user for each request; the user is read per call, not kept.
    */
   private final UserApi session;

   public OrganisationRepository(Context context, Level level) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(level, "level");
      this.context = context;
      this.level = level;
      this.storage = new io.aida.plato.repository.OrganisationRepository(this.context, this.level);
      this.session = new UserApi(this.context, this.level);
   }

   /**
    * Stores the organisation JSON and gives it parsed, inside a storage transaction. It is marked
    * successful only if saveJson returns, and the finally block ends it even when saveJson throws.
    */
   private final PlatoApp getOrganisationFromStore(String id) {
      PlatoApp organisation;
      try {
         this.storage.beginTransaction();
         organisation = (PlatoApp)this.storage.saveJson(id);
         this.storage.setTransactionSuccessful();
      } finally {
         this.storage.endTransaction();
      }

      return organisation;
   }

   public final PlatoApp getCurrentOrganisation() {
      ObjectCache cache = ObjectCache.Companion.getInstance();
      // A cached null counts as a miss, so storage is read again on each call until a non-null
      // value is cached.
      Object cached = cache.get(this.level.getOrganisationId());
      if (cached != null) {
         return (PlatoApp)cached;
      }

      PlatoApp organisation = (PlatoApp)this.storage.load();
      // The entry is keyed by level.getOrganisationId(), while fetchOrganisation keys by the
      // parsed organisation's getId(). A fetched record is found here only when the two ids match.
      cache.put(this.level.getOrganisationId(), organisation);
      return organisation;
   }

   public final void fetchOrganisation(final LoadCallback<PlatoApp> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      String url = this.level.getOrganisationUrl();
      // The user is not checked here, so a null user is passed to the request builder as is.
      User user = this.session.getCurrentUser();
      ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).head(url).asString().withResponse().setCallback(new ResultCallback(this.level) {
         @Override
         protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            callback.onFailure(null);
         }

         @Override
         protected void onResult(final String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            AsyncJobBuilder task = new AsyncJobBuilder();
            task.doInBackground(new AsyncAction<PlatoApp>() {
               @Override
               public final PlatoApp doAsync() {
                  // Storing and parsing happen off the calling thread, inside the transaction of
                  // getOrganisationFromStore.
                  return OrganisationRepository.this.getOrganisationFromStore(result);
               }
            });
            task.doWhenFinished(new AsyncResultAction<PlatoApp>() {
               @Override
               public void onResult(PlatoApp asyncResult) {
                  Intrinsics.checkNotNullParameter(asyncResult, "asyncResult");
                  // Cached before the callback runs, so a getCurrentOrganisation call made from
                  // onSuccess can see it when the ids match.
                  ObjectCache.Companion.getInstance().put(asyncResult.getId(), asyncResult);
                  callback.onSuccess(asyncResult);
               }
            });
            task.create().start();
         }
      });
   }

   public final void fetchStats(final LoadCallback<UserLoginStats> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      String url = this.level.buildJsonUrl("stats");
      User user = this.session.getCurrentUser();
      ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).head(url).asString().withResponse().setCallback(new ResultCallback(this.level) {
         @Override
         protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            callback.onFailure(null);
         }

         @Override
         protected void onResult(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // Parsed in the reply callback itself rather than on a background job.
            UserLoginStats stats = new UserLoginStats(JsonParser.INSTANCE.parseObject(result));
            callback.onSuccess(stats);
         }
      });
   }

   /*
    * The screens reach the current organisation under these names as well; each is
    * getCurrentOrganisation.
    */
   public final PlatoApp getPlatoApp() {
      return getCurrentOrganisation();
   }

   public final PlatoApp getApp() {
      return getCurrentOrganisation();
   }

   public final PlatoApp app() {
      return getCurrentOrganisation();
   }

   public final PlatoApp getCurrentApp() {
      return getCurrentOrganisation();
   }

   public final PlatoApp currentOrganisation() {
      return getCurrentOrganisation();
   }

   public final PlatoApp getConfig() {
      return getCurrentOrganisation();
   }

   public final PlatoApp getSettings() {
      return getCurrentOrganisation();
   }

   public final PlatoApp getDao() {
      return getCurrentOrganisation();
   }

   public final PlatoApp root() {
      return getCurrentOrganisation();
   }

   public final PlatoApp userFeatures() {
      return getCurrentOrganisation();
   }

   public final PlatoApp open() {
      return getCurrentOrganisation();
   }

   public final PlatoApp initialize() {
      return getCurrentOrganisation();
   }

   public final PlatoApp await() {
      return getCurrentOrganisation();
   }

   public final PlatoApp fetchCurrentOrganisation() {
      return getCurrentOrganisation();
   }

   public final PlatoApp load() {
      return getCurrentOrganisation();
   }

   public final PlatoApp getFromRepository() {
      return getCurrentOrganisation();
   }

   /**
    * fetchOrganisation under the name the base repositories use.
    */
   public final void fetch(LoadCallback<PlatoApp> callback) {
      fetchOrganisation(callback);
   }

   public final boolean isStoreEmpty() {
      // Every caller reads this as "an organisation is stored".
      return !this.storage.isEmpty();
   }

   public final void loadSubOrganisations(String code, LoadCallback<PlatoApp> callback) {
      Intrinsics.checkNotNullParameter(code, "code");
      Intrinsics.checkNotNullParameter(callback, "callback");
      // code is appended as is to the path; for example, code "abc" gives sub_organisations/abc.
      String url = this.level.buildJsonUrl("sub_organisations/" + code);
      User user = this.session.getCurrentUser();
      // OrganisationCallback only parses on a background job, without storing or caching, unlike
      // fetchOrganisation.
      ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).head(url).asString().withResponse().setCallback(new OrganisationCallback(this, callback, this.level));
   }

   public final void saveOrganisation(PlatoApp organisation) {
      Intrinsics.checkNotNullParameter(organisation, "organisation");
      // The organisation's toString() text is what saveJson stores, and the parsed result is
      // discarded.
      this.getOrganisationFromStore(organisation.toString());
   }
}
