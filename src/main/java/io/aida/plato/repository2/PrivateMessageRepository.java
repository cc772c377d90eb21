/*
 * Supplies URLs for commenting on private messages and for their comment lists and like summaries.
 * Unlike the feature-scoped repositories, these paths go through the level's buildJsonUrl without
 * a feature id, and liking or unliking throws.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.repository.UserPrivateMessageLikeCache;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class PrivateMessageRepository extends SocialItemFeature {
    public PrivateMessageRepository(Context context, Level level) {
        // The cache gets the current user's id and an empty string where the presentation cache
        // gets a feature id; this constructor takes no feature id.
        super(context, level, new UserPrivateMessageLikeCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), ""));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected String likeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        // Private messages cannot be liked through this class; every call throws RuntimeException
        // once the null check passes.
        throw new RuntimeException("Not valid for private message");
    }

    @Override
    protected String commentUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Level level = this.getLevel();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Item "5" gives "private_messages/5/comment", which the level resolves without a feature
        // id.
        String path = String.format("private_messages/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(path);
    }

    @Override
    protected String unlikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        // As with likeUrl, unliking always throws.
        throw new RuntimeException("Not valid for private message");
    }

    @Override
    protected String commentsUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Level level = this.getLevel();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Item "5" gives "private_messages/5/comments".
        String path = String.format("private_messages/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(path);
    }

    @Override
    protected String summaryUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Level level = this.getLevel();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Summaries still have a path, "private_messages/5/likes", even though liking itself
        // throws here.
        String path = String.format("private_messages/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(path);
    }
}
