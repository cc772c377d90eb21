/*
 * Holds IdentifiedRecord values parsed in order from a JSONArray, and narrows the Object-taking
 * ArrayList lookups to that type. The overrides of contains, indexOf, lastIndexOf and remove
 * return false or -1 at once for any argument that is not an IdentifiedRecord, null included. For
 * an IdentifiedRecord they go through a typed *Record method to the ArrayList implementation.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class IdentifiedRecordList
    extends ArrayList<IdentifiedRecord> {
    public boolean containsRecord(IdentifiedRecord record) {
        return super.contains(record);
    }

    public int count() {
        // Calls super.size rather than size, because size is overridden to call count and the two
        // would otherwise recurse without end.
        return super.size();
    }

    @Override
    public final boolean contains(Object o) {
        return o instanceof IdentifiedRecord ? this.containsRecord((IdentifiedRecord) o) : false;
    }

    public int indexOfRecord(IdentifiedRecord record) {
        return super.indexOf(record);
    }

    public int lastIndexOfRecord(IdentifiedRecord record) {
        return super.lastIndexOf(record);
    }

    @Override
    public final int indexOf(Object o) {
        return o instanceof IdentifiedRecord ? this.indexOfRecord((IdentifiedRecord) o) : -1;
    }

    public boolean removeRecord(IdentifiedRecord record) {
        return super.remove(record);
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof IdentifiedRecord ? this.lastIndexOfRecord((IdentifiedRecord) o) : -1;
    }

    @Override
    public final boolean remove(Object o) {
        return o instanceof IdentifiedRecord ? this.removeRecord((IdentifiedRecord) o) : false;
    }

    @Override
    public final int size() {
        return this.count();
    }

    public IdentifiedRecordList(JSONArray post) {
        super();
        int i = 0;
        for (int length = post.length(); i < length; ++i) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            // A null from getObjectAt at any index stops construction with a NullPointerException,
            // so the constructor never returns a partly filled list.
            Objects.requireNonNull(object);
            this.add(new IdentifiedRecord(object));
        }
    }
}
