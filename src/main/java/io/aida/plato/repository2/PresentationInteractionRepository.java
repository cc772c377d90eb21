/*
 * Supplies the per-item URLs for liking, unliking and commenting on presentations, and for their
 * comments and like summaries, within one feature. Each method formats a path from the item id and
 * passes it with this feature's id to the level, while the base class receives a
 * UserPresentationLikeCache keyed by the current user's id and the feature.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.UserPresentationLikeCache;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class PresentationInteractionRepository extends FeatureScopedList {
    public PresentationInteractionRepository(Context context, Level level, String featureId) {
        // The current user's id is read from CurrentUser when the repository is built, before the
        // null checks below run.
        super(context, level, featureId, new UserPresentationLikeCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }

    @Override
    protected String likeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Level level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // The one-element array is the vararg list for format; item "12" gives
        // "presentations/12/like".
        String path = String.format("presentations/%s/like", Arrays.copyOf(new Object[]{itemId}, 1));
        // Asserts that format returned a non-null string before it is passed to the level.
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        // Every method here ends with this same call on the feature id and the formatted path.
        return level.buildFeatureJsonUrl(featureId, path);
    }

    @Override
    protected String commentUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Level level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Item "12" yields "presentations/12/comment", the singular endpoint, unlike the plural
        // comments path further down.
        String path = String.format("presentations/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.buildFeatureJsonUrl(featureId, path);
    }

    @Override
    protected String unlikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Level level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // The unlike path ends in unUpVote rather than unlike; item "12" gives
        // "presentations/12/unUpVote".
        String path = String.format("presentations/%s/unUpVote", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.buildFeatureJsonUrl(featureId, path);
    }

    @Override
    protected String commentsUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Level level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Plural form: item "12" gives "presentations/12/comments".
        String path = String.format("presentations/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.buildFeatureJsonUrl(featureId, path);
    }

    @Override
    protected String itemUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Level level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // The item itself, with no suffix: "presentations/12".
        String path = String.format("presentations/%s", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.buildFeatureJsonUrl(featureId, path);
    }

    @Override
    protected String summaryUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Level level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // The summary path ends in likes: "presentations/12/likes".
        String path = String.format("presentations/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.buildFeatureJsonUrl(featureId, path);
    }
}
