package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.NotificationLikeRepository;

import q.z.d.j_2;
import q.z.d.x_2;

import java.util.Arrays;

/**
 * Comment and like endpoints for notifications. Unlike BlogInteractions, the URLs are level-wide
 * rather than feature-scoped, and the like cache is keyed by user and level only.
 */
public final class NotificationInteractions extends ItemFeature2 {
  public NotificationInteractions(Context context, Level level) {
    super(context, level, new NotificationLikeRepository(context, level, CurrentUser.instance.getUserId(context, level)));
    j_2.e(context, "context");
    j_2.e(level, "level");
  }

  @Override
  protected String commentUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    x_2 stringCompanion = x_2.a;
    // Example: itemId "12" gives "notifications/12/comment" under the level's JSON base URL.
    String format = String.format("notifications/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }

  @Override
  protected String commentsUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    x_2 stringCompanion = x_2.a;
    // Uses the plural "comments", which is distinct from the singular path in commentUrl.
    String format = String.format("notifications/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }

  @Override
  protected String likeUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    x_2 stringCompanion = x_2.a;
    String format = String.format("notifications/%s/like", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }

  @Override
  protected String summaryUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    x_2 stringCompanion = x_2.a;
    // The summary comes from the plural "likes" path, not from "like".
    String format = String.format("notifications/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }

  @Override
  protected String unlikeUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    x_2 stringCompanion = x_2.a;
    // itemId is inserted as-is, without URL encoding.
    String format = String.format("notifications/%s/unlike", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildJsonUrl(format);
  }
}
