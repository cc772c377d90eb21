package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * One attached file of an organisation (the splash images): its URL, and the name under which it
 * is saved in the media directory. Attachments sort by their position.
 */
public final class AttachmentItem extends JsonModel implements Comparable<AttachmentItem> {
    private final String url;
    private final int position;

    public AttachmentItem(JSONObject json) {
        super(json.toString());
        this.url = JsonParser.INSTANCE.getString(json, "url");
        this.position = JsonParser.INSTANCE.getInt(json, "position", 0);
    }

    public final String getUrl() {
        return this.url;
    }

    /**
     * The last path segment of the URL (without its query), or null when there is no URL.
     */
    public final String getFileName() {
        if (this.url == null) {
            return null;
        }
        String path = this.url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? null : name;
    }

    @Override
    public int compareTo(AttachmentItem other) {
        return Integer.compare(this.position, other.position);
    }
}
