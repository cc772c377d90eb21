/*
 * Reads the wrapped JSON config to tell whether group chat is allowed, reading allow_group_chat
 * and defaulting to false when absent.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.JsonAccessor;

public final class GroupChatOptions {
    private JsonAccessor config;

    public GroupChatOptions(JsonAccessor config) {
        this.config = config;
    }

    public final boolean isGroupChatAllowed() {
        return this.config.getBoolean("allow_group_chat", false);
    }
}
