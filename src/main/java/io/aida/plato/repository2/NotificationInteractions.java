/*
 * Supplies notification URLs for the inherited SocialItemFeature like, unlike and comment logic.
 * Unlike the blog variant, it has no feature id. Each path is built from the item id alone and
 * resolved with Level.buildJsonUrl. Likes are cached in a NotificationLikeRepository keyed by the
 * current user id and the level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.NotificationLikeRepository;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class NotificationInteractions extends SocialItemFeature {
  public NotificationInteractions(Context context, Level level) {
    // The user id is read once here, so the like cache stays bound to the user who was current at
    // construction.
    super(context, level, new NotificationLikeRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level)));
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(level, "level");
  }

  @Override
  protected String commentUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("notifications/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }

  @Override
  protected String commentsUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("notifications/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }

  @Override
  protected String likeUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("notifications/%s/like", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }

  @Override
  protected String summaryUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("notifications/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }

  @Override
  protected String unlikeUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("notifications/%s/unlike", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }
}
