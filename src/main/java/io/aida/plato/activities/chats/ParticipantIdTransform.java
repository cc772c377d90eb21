/*
 * Maps a User to its id; AddParticipantsFragment uses it as the joinToString transform when it
 * passes chosen ids as a comma-separated string.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.User;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ParticipantIdTransform extends Lambda<CharSequence> implements Function1<User, CharSequence> {
    public static final ParticipantIdTransform INSTANCE = new ParticipantIdTransform();

    @Override
    public final CharSequence invoke(User it) {
        return it.getId();
    }

    ParticipantIdTransform() {
        super(1);
    }
}
