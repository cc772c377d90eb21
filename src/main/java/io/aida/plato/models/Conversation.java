/*
 * Conversation model parsed from JSON: title, mute and group flags, unread count, participant
 * users and an optional exhibitor, keyed by its id for the CachedItem base. Display and search
 * both depend on the group flag and on the users list, because one-to-one conversations take their
 * name from the other participant. muted and unreadCount are the only mutable fields, changed
 * through their setters after parsing.
 */
package io.aida.plato.models;

import java.util.Collection;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class Conversation extends CachedItem {
    @NotNull
    private final String title;

    private boolean muted;

    private final boolean group;

    private int unreadCount;
    @NotNull
    private final String conversationId;

    @NotNull
    private final UserList users;

    @Nullable
    private final Exhibitor exhibitor;

    /**
     * The cache key is the conversation id, the same value getId returns.
     */
    @NotNull
    @Override
    public String getKey() {
        return this.conversationId;
    }

    @Nullable
    public final User getOtherUser(@NotNull final String currentUserId) {
        // Returns the first user whose id differs from currentUserId, which in a two-person
        // conversation is the other participant. Returns null when users is empty or every user
        // has that id.
        for (final User user : this.users) {
            if (!Intrinsics.areEqual(user.getId(), currentUserId)) {
                return user;
            }
        }
        return null;
    }

    @NotNull
    public final String getDisplayTitle(@NotNull final String currentUserId) {
        // Falls back in order: the title unless StringsKt.isBlank(title) holds, then the other user's full
        // name, then the exhibitor's company display name, then an empty string.
        final String displayTitle;
        if (!kotlin.text.StringsKt.isBlank(this.title)) {
            displayTitle = this.title;
        } else if (this.getOtherUser(currentUserId) != null) {
            // getOtherUser runs a second time here; the call in the condition only tested for
            // null.
            final User user = this.getOtherUser(currentUserId);
            Intrinsics.checkNotNull(user);
            displayTitle = user.getFullName();
        } else {
            final Exhibitor exhibitor = this.exhibitor;
            displayTitle = exhibitor != null ? exhibitor.getCompanyDisplayName() : "";
        }

        return displayTitle;
    }

    @NotNull
    public final String getId() {
        return this.conversationId;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final Exhibitor getExhibitor() {
        return this.exhibitor;
    }

    public final boolean isMuted() {
        return this.muted;
    }

    public final boolean isGroup() {
        return this.group;
    }

    public final void setMuted(final boolean muted) {
        this.muted = muted;
    }

    public final int getUnreadCount() {
        return this.unreadCount;
    }

    public final void setUnreadCount(final int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @NotNull
    public final UserList getUsers() {
        return this.users;
    }

    /**
     * Case-insensitive substring search: group conversations match on the title, others on any
     * user's full name. Example: users 'Ana Ruiz' and 'Li Wei' with filter 'WEI' give 'wei', which
     * the second name contains, so the result is true. An empty filter matches any group, because
     * every string contains the empty string.
     */
    public final boolean matchesFilter(@NotNull final String filter) {
        boolean matches = false;

        if (this.group) {
            final String title = this.title.toLowerCase();
            final String lowerCase = filter.toLowerCase();
            matches = kotlin.text.StringsKt.contains(title, lowerCase, false);
        } else {
            final UserList users = this.users;
            // An empty user list returns false at once, so a non-group conversation with no users
            // never matches, not even an empty filter.
            if (users instanceof Collection && users.isEmpty()) {
               return false;
            }
            for (final User user : users) {
                final String fullName = user.getFullName().toLowerCase();
                final String lowerFilter = filter.toLowerCase();
                if (kotlin.text.StringsKt.contains(fullName, lowerFilter, false)) {
                    matches = true;
                    break;
                }
            }
        }

        return matches;
    }

    /**
     * A missing 'title' becomes an empty string and both flags default to false. 'exhibitor' is
     * optional and gives a null exhibitor. 'id' must be present; otherwise checkNotNull throws
     * NullPointerException after the other fields have been read.
     */
    public Conversation(@NotNull final JSONObject jsonObject) {
        super(jsonObject.toString());
        this.title = JsonParser.INSTANCE.getStringOrDefault(jsonObject,"title", "");
        this.muted = JsonParser.INSTANCE.getBoolean(jsonObject,"is_muted", false);
        this.group = JsonParser.INSTANCE.getBoolean(jsonObject,"is_group", false);
        this.users = new UserList(JsonParser.INSTANCE.getArray(jsonObject,"users"));
        final JSONObject exhibitorObject = JsonParser.INSTANCE.getObject(jsonObject,"exhibitor");
        if (exhibitorObject != null) {
            this.exhibitor = new Exhibitor(exhibitorObject);
        } else {
            this.exhibitor = null;
        }
        final String conversationIdValue = JsonParser.INSTANCE.getString(jsonObject,"id");
        Intrinsics.checkNotNull(conversationIdValue);
        this.conversationId = conversationIdValue;
    }
}
