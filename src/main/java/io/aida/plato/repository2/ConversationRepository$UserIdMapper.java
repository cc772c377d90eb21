package io.aida.plato.repository2;

import io.aida.plato.models.User;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a user to its id for the user_ids list in addParticipants. A null user throws before getId
 * is called.
 */
final class ConversationRepository$UserIdMapper extends Lambda<CharSequence> implements Function1<User, CharSequence> {
    public static final ConversationRepository$UserIdMapper instance = new ConversationRepository$UserIdMapper();

    @Override
    public final CharSequence invoke(User it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getId();
    }

    ConversationRepository$UserIdMapper() {
        super(1);
    }
}
