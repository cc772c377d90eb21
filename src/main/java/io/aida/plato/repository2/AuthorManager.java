/*
 * Manages the signed-in author by pairing local stores with remote authors endpoints. The current
 * author id comes from CurrentUser, and the profile is read from a local AuthorRepository. login
 * sends credentials, saves the returned profile and records its id as the current author.
 * loadOrganisations fetches that author's organisations and stores them in
 * AuthorOrganisationsRepository, from which getOrganisation reads them back without a network
 * call. Until an author id is stored, both of those calls find no author, and network results
 * reach callers asynchronously through LoadCallback.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.PlatoAppList;
import io.aida.plato.models.UserProfile;
import io.aida.plato.repository.AuthorOrganisationsRepository;
import io.aida.plato.repository.AuthorRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

import org.json.JSONObject;

public final class AuthorManager {
  private final Context context;
  private final Level level;
  private final AuthorRepository authorRepo;
  private final AuthorOrganisationsRepository organisationRepo;

  public AuthorManager(Context context, Level level) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(level, "level");
    this.context = context;
    this.level = level;
    this.authorRepo = new AuthorRepository(this.context);
    this.organisationRepo = new AuthorOrganisationsRepository(this.context);
  }

  /**
   * These static accessors, with the two below, let the anonymous ResultCallback instances in
   * loadOrganisations and login reach this manager's private context and repositories.
   */
  public static final AuthorRepository access$getAuthorRepo$p(AuthorManager authorManager) {
    return authorManager.authorRepo;
  }

  public static final AuthorOrganisationsRepository access$getOrganisationRepo$p(AuthorManager authorManager) {
    return authorManager.organisationRepo;
  }

  public static final Context access$getContext$p(AuthorManager authorManager) {
    return authorManager.context;
  }

  /**
   * Reads only from the local author store and makes no network request.
   */
  private final UserProfile findAuthor(String authorId) {
    return this.authorRepo.loadAuthor(authorId);
  }

  public final void loadOrganisations(final LoadCallback<PlatoAppList> callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    final UserProfile currentAuthor = getCurrentAuthor();
    // With no current author there is no id to put in the URL, so the callback fails at once with
    // a null argument and no request is sent.
    if (currentAuthor == null) {
      callback.onFailure(null);
      return;
    }
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    // Example: base URL B and author id 7 give B/authors/7/organisations.json.
    String format = String.format("%s/authors/%s/organisations.json", Arrays.copyOf(new Object[]{AppConfig.INSTANCE.getBaseUrl(), currentAuthor.getId()}, 2));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, currentAuthor)
        .head(format).asString().withResponse().setCallback(new ResultCallback(this.level) {
          @Override
          protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            // The error code and message are dropped, so the caller only ever sees
            // onFailure(null).
            callback.onFailure(null);
          }

          @Override
          protected void onResponse(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // The raw response is handed to the organisation repository under the author id, and
            // the list it returns goes to the caller. getOrganisation later reads this same stored
            // copy.
            PlatoAppList organisations = AuthorManager.access$getOrganisationRepo$p(AuthorManager.this).saveAuthorOrganisations(currentAuthor.getId(), result);
            callback.onSuccess(organisations);
          }
        });
  }

  /**
   * Returns null when CurrentUser holds no author id; otherwise returns the locally stored profile
   * for that id.
   */
  public final UserProfile getCurrentAuthor() {
    String authorId = CurrentUser.INSTANCE.getAuthorId(this.context);
    if (authorId != null) {
      return findAuthor(authorId);
    }
    return null;
  }

  public final PlatoAppList getOrganisation() {
    UserProfile currentAuthor = getCurrentAuthor();
    if (currentAuthor != null) {
      return this.organisationRepo.loadAuthorOrganisations(currentAuthor.getId());
    }
    // Without a current author this returns an empty PlatoAppList rather than null.
    return new PlatoAppList();
  }

  public final void login(String email, String password, final LoadCallback<UserProfile> callback) {
    Intrinsics.checkNotNullParameter(email, "email");
    Intrinsics.checkNotNullParameter(password, "password");
    Intrinsics.checkNotNullParameter(callback, "callback");
    String url = AppConfig.INSTANCE.getBaseUrl() + "/authors/auth.json";
    // No author profile is passed here, unlike loadOrganisations, because no current author is
    // required before this request.
    ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, null)
        .head(url).setBodyParameter("email", email).setBodyParameter("password", password).asString().withResponse().setCallback(new ResultCallback(this.level) {
          @Override
          protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            callback.onFailure(null);
          }

          @Override
          protected void onResponse(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // The response is parsed into a UserProfile, serialised with toString and saved. The
            // saved copy's id becomes the current author id that getCurrentAuthor and
            // loadOrganisations depend on. The caller receives the profile parsed from the
            // response, not the saved copy.
            JSONObject authorJson = JsonParser.INSTANCE.parseObject(result);
            UserProfile author = new UserProfile(authorJson);
            UserProfile savedAuthor = AuthorManager.access$getAuthorRepo$p(AuthorManager.this).saveAuthor(author.toString());
            CurrentUser.INSTANCE.setAuthorId(AuthorManager.access$getContext$p(AuthorManager.this), savedAuthor.getId());
            callback.onSuccess(author);
          }
        });
  }
}
