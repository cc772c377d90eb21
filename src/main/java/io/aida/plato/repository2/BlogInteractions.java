package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.UserBlogLikeCache;

import q.z.d.j_2;
import q.z.d.x_2;

import java.util.Arrays;

/**
 * Comment and like endpoints for blog posts within one feature. The like cache is keyed by user,
 * level and feature id.
 */
public final class BlogInteractions extends FeatureScopedList {
  public BlogInteractions(Context context, Level level, String featureId) {
    super(context, level, featureId, new UserBlogLikeCache(context, level, CurrentUser.instance.getUserId(context, level), featureId));
    j_2.e(context, "context");
    j_2.e(level, "level");
    j_2.e(featureId, "featureId");
  }

  @Override
  protected String commentUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    x_2 stringCompanion = x_2.a;
    // Example: itemId "3" gives "blogs/3/comment", resolved under this feature's JSON base URL.
    String format = String.format("blogs/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    // buildFeatureJsonUrl is used rather than buildJsonUrl, so interactions stay separate for each
    // blog feature.
    return level.buildFeatureJsonUrl(featureId, format);
  }

  @Override
  protected String commentsUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    x_2 stringCompanion = x_2.a;
    String format = String.format("blogs/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }

  @Override
  protected String likeUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    x_2 stringCompanion = x_2.a;
    String format = String.format("blogs/%s/like", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }

  @Override
  protected String summaryUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    x_2 stringCompanion = x_2.a;
    // The summary reads the plural "likes" path. likeUrl and unlikeUrl are the action paths.
    String format = String.format("blogs/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }

  @Override
  protected String unlikeUrl(String itemId) {
    j_2.e(itemId, "itemId");
    Level level = getLevel();
    String featureId = getFeatureId();
    x_2 stringCompanion = x_2.a;
    // itemId goes in verbatim, so an id containing a slash would change the path.
    String format = String.format("blogs/%s/unlike", Arrays.copyOf(new Object[]{itemId}, 1));
    j_2.d(format, "java.lang.String.format(format, *args)");
    return level.buildFeatureJsonUrl(featureId, format);
  }
}
