package io.aida.plato.activities.chats;

/**
 * Carries the conversation and the user that was removed from it.
 */
public final class ParticipantRemovedEvent {
    private final String conversationId;
    private final String userId;

    public ParticipantRemovedEvent(String conversationId, String userId) {
        this.conversationId = conversationId;
        this.userId = userId;
    }

    public final String getConversationId() {
        return this.conversationId;
    }

    public final String getUserId() {
        return this.userId;
    }
}
