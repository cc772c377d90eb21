package io.aida.plato.repository2;

import io.aida.plato.models.User;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Same mapping as UserIdMapper, used for the user_ids list in createConversation. A null user
 * throws as well.
 */
final class ConversationRepository$UserIdMapper2 extends Lambda<CharSequence> implements Function1<User, CharSequence> {
    public static final ConversationRepository$UserIdMapper2 instance = new ConversationRepository$UserIdMapper2();

    @Override
    public final CharSequence invoke(User it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getId();
    }

    ConversationRepository$UserIdMapper2() {
        super(1);
    }
}
