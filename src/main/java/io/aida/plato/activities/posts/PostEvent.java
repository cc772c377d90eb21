package io.aida.plato.activities.posts;

/**
 * Event-bus message sent when an item changed or was deleted. It carries the item's JSON and its
 * type name, so subscribers can ignore types they do not show.
 */
public final class PostEvent {
    private final String data;
    private final String type;

    public PostEvent(String data, String type) {
        this.data = data;
        this.type = type;
    }

    public final String getData() {
        return data;
    }

    public final String getPayload() {
        return data;
    }

    public final String payload() {
        return data;
    }

    public final String getJson() {
        return data;
    }

    public final String getType() {
        return type;
    }

    public final String type() {
        return type;
    }

    public final String getResourceName() {
        return type;
    }
}
