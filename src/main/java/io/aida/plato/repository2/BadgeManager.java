/*
 * Assigns badges to users and lists available badges through the remote API. Each call acts on
 * behalf of the current user, taken from a UserApi built for the same context and level. Both
 * methods build a level-scoped JSON URL and send it with ApiRequestBuilder. They deliver either
 * the parsed result or a null failure through LoadCallback.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.Badge;
import io.aida.plato.models.BadgeList;
import io.aida.plato.models.User;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

public final class BadgeManager {
  private final Context context;
  /**
   * Used here only to supply the current user attached to each request.
   */
  private final UserApi badgeService;
  private final Level level;

  public BadgeManager(Context context, Level level) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(level, "level");
    this.context = context;
    this.level = level;
    this.badgeService = new UserApi(context, level);
  }

  public final void assignBadge(User toUser, Badge badge, String reason, final LoadCallback<User> callback) {
    Intrinsics.checkNotNullParameter(toUser, "toUser");
    Intrinsics.checkNotNullParameter(badge, "badge");
    Intrinsics.checkNotNullParameter(reason, "reason");
    Intrinsics.checkNotNullParameter(callback, "callback");
    // The current user is looked up on every call, so a change of signed-in user between calls is
    // picked up.
    User currentUser = this.badgeService.getCurrentUser();
    // Example: a target user with id 42 gives the level JSON URL for users/42/assign_badge.
    String buildJsonUrl = this.level.buildJsonUrl("users/" + toUser.getId() + "/assign_badge");
    ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, currentUser)
        .post(buildJsonUrl)
        .setMultipartParameter("badge_id", badge.getId()).setMultipartParameter("reason", reason).asString().withResponse().setCallback(new ResultCallback(this.level) {
          @Override
          protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            // Error details are dropped; callers only get onFailure(null).
            callback.onFailure(null);
          }

          @Override
          protected void onResponse(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // The response body is parsed as a single JSON object and wrapped as the updated User.
            callback.onSuccess(new User(JsonParser.INSTANCE.parseObject(result)));
          }
        });
  }

  public final void loadBadges(final LoadCallback<BadgeList> callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    User currentUser = this.badgeService.getCurrentUser();
    String buildJsonUrl = this.level.buildJsonUrl("badges/list");
    ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, currentUser)
        .head(buildJsonUrl).asString().withResponse().setCallback(new ResultCallback(this.level) {
          @Override
          protected void onError(int code, String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            callback.onFailure(null);
          }

          @Override
          protected void onResponse(String result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // The badges/list response is parsed as a JSON array with parseArray, then wrapped in
            // a BadgeList.
            callback.onSuccess(new BadgeList(JsonParser.INSTANCE.parseArray(result)));
          }
        });
  }
}
