package io.aida.plato.activities.chats;

/**
 * Tells that a conversation changed (a new message arrived or it was edited). Open conversation
 * screens reload that one conversation.
 */
public final class ConversationEvent {
    private final String conversationId;

    public ConversationEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public final String getConversationId() {
        return this.conversationId;
    }
}
