/*
 * Holds attachment items as a list in AttachmentItem's natural order, built from a collection or
 * by parsing each object of a JSON array into an AttachmentItem. filterAvailable finds the media
 * directory for a level and keeps only the items whose file exists there, returning a new sorted
 * list. The Object-typed lookup, removal and size overrides go through typed helpers, so an
 * argument that is not an AttachmentItem gets -1 or false instead of reaching the base list.
 */
package io.aida.plato.models;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.json.JsonParser;

public final class AttachmentList extends ArrayList<AttachmentItem> {

    public AttachmentList() {

    }

    /**
     * Sorting here puts every list built from a collection in natural order, whatever the input
     * order was. This includes the list that filterAvailable returns.
     */
    public AttachmentList(Collection<AttachmentItem> collection) {
        super(collection);
        Collections.sort(this);
    }

    public AttachmentList(JSONArray post) {
        super();
        int length = post.length();
        for (int i=0;i<length;i++) {
            JSONObject jsonStory = JsonParser.INSTANCE.getObjectAt(post, i);
            // A null element throws NullPointerException, so one bad entry stops the whole list
            // from being built instead of being skipped.
            Objects.requireNonNull(jsonStory);
            add(new AttachmentItem(jsonStory));
        }
        Collections.sort(this);
    }

    public final AttachmentList filterAvailable(Context context, Level level) {
        File folder;
        try {
            folder = FileUtils.getMediaDirectory(context, level);
        } catch (IOException e) {
            // If the media directory cannot be found, no file can be checked, so the result is an
            // empty list rather than an exception.
            return new AttachmentList();
        }

        ArrayList<AttachmentItem> downloads = new ArrayList<>();
        for (AttachmentItem item : this) {
            String fileName = item.getFileName();
            // An item without a file name throws NullPointerException and stops the whole filter.
            Objects.requireNonNull(fileName);
            File file = new File(folder, fileName);
            if (file.exists()) {
                downloads.add(item);
            }
        }

        return new AttachmentList(downloads);
    }

    public boolean containsItem(AttachmentItem item) {
        return super.contains(item);
    }

    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) { return (obj instanceof AttachmentItem) ? containsItem((AttachmentItem)obj) : false; }

    public int indexOfItem(AttachmentItem item) {
        return super.indexOf(item);
    }

    @Override
    public final int lastIndexOf(Object obj) { return (obj instanceof AttachmentItem) ? lastIndexOfItem((AttachmentItem)obj) : -1; }

    public int lastIndexOfItem(AttachmentItem item) {
        return super.lastIndexOf(item);
    }

    public boolean removeItem(AttachmentItem item) {
        return super.remove(item);
    }

    @Override
    public final boolean remove(Object obj) { return (obj instanceof AttachmentItem) ? removeItem((AttachmentItem)obj) : false; }

    @Override
    public final int indexOf(Object obj) { return (obj instanceof AttachmentItem) ? indexOfItem((AttachmentItem)obj) : -1; }

    @Override
    public final int size() { return count(); }
}
