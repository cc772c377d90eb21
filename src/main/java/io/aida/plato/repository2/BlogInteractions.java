/*
 * Supplies the blog URLs that the inherited SocialItemFeature logic uses to like and unlike a blog
 * post, comment on it, and read its likes and comments. Each URL is built from the item id under
 * the feature id fixed at construction, through Level.buildFeatureJsonUrl. The per-user like cache
 * is created from the current user id, the level and the feature id.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.UserBlogLikeCache;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class BlogInteractions extends FeatureScopedList {
  public BlogInteractions(Context context, Level level, String featureId) {
    // The user id is read once at construction, so the like cache stays bound to the user who was
    // current at that time.
    super(context, level, featureId, new UserBlogLikeCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(level, "level");
    Intrinsics.checkNotNullParameter(featureId, "featureId");
  }

  @Override
  protected String commentUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("blogs/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }

  @Override
  protected String commentsUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("blogs/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }

  @Override
  protected String likeUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("blogs/%s/like", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }

  @Override
  protected String summaryUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("blogs/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }

  @Override
  protected String unlikeUrl(String itemId) {
    Intrinsics.checkNotNullParameter(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format = String.format("blogs/%s/unlike", Arrays.copyOf(new Object[]{itemId}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }
}
