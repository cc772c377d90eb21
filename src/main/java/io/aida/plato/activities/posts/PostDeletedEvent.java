package io.aida.plato.activities.posts;

/**
 * Event-bus message sent when an item was deleted. Like PostEvent it carries the item's JSON and
 * its type name; subscribers remove the matching item from their lists.
 */
public final class PostDeletedEvent {
    private final String data;
    private final String type;

    public PostDeletedEvent(String data, String type) {
        this.data = data;
        this.type = type;
    }

    public final String getData() {
        return data;
    }

    public final String getJson() {
        return data;
    }

    public final String getType() {
        return type;
    }
}
