/*
 * Holds a sorted list of albums built from a JSON array, with each element parsed into a Gallery
 * and the list then put in the albums' natural order. The overridden contains, indexOf,
 * lastIndexOf and remove methods accept any Object. They forward only Gallery instances to the
 * typed album methods, which call the ArrayList versions. A non-Gallery argument yields false or
 * -1.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AlbumList extends ArrayList<Gallery> {
    public boolean containsAlbum(Gallery album) {
        return super.contains(album);
    }

    public int count() {
        return super.size();
    }

    /**
     * Reports false for any non-Gallery object without consulting the list's elements.
     */
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Gallery) {
            return containsAlbum((Gallery) obj);
        }
        return false;
    }

    public int indexOfAlbum(Gallery album) {
        return super.indexOf(album);
    }

    public int lastIndexOfAlbum(Gallery album) {
        return super.lastIndexOf(album);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Gallery) {
            return indexOfAlbum((Gallery) obj);
        }
        return -1;
    }

    public boolean removeAlbum(Gallery album) {
        return super.remove(album);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Gallery) {
            return lastIndexOfAlbum((Gallery) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Gallery) {
            return removeAlbum((Gallery) obj);
        }
        return false;
    }

    /**
     * Returns count(), which calls super.size(); size() must not call count() through a path that
     * reaches this override again, or it would recurse.
     */
    @Override
    public final int size() {
        return count();
    }

    /**
     * Each array element must be a JSON object; if getObject returns null, checkNotNull throws and
     * no list is produced.
     */
    public AlbumList(JSONArray albums) {
        int length = albums.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonParser.INSTANCE.getObject(albums, i);
            Intrinsics.checkNotNull(json);
            add(new Gallery(json));
        }
        // Sorting happens once, after all elements are added, so a later add() can leave the list
        // out of order.
        Collections.sort(this);
    }
}
