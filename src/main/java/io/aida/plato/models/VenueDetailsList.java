package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of venue details. Lookups and removal return false or -1 for any object that is not a VenueDetails,
 * without calling equals.
 */
public final class VenueDetailsList extends ArrayList<VenueDetails> {
    @Override
    public final boolean contains(Object post) {
        if (!(post instanceof VenueDetails)) return false;

        return this.containsPost((VenueDetails) post);
    }

    @Override
    public final int indexOf(Object post) {
        if (!(post instanceof VenueDetails)) return -1;

        return this.indexOfPost((VenueDetails) post);
    }

    @Override
    public final int lastIndexOf(Object post) {
        if (!(post instanceof VenueDetails)) return -1;

        return this.lastIndexOfPost((VenueDetails) post);
    }

    @Override
    public final boolean remove(Object post) {
        if (!(post instanceof VenueDetails)) return false;

        return this.removePost((VenueDetails) post);
    }

    @Override
    public final int size() {
        // count() reads super.size(). Routing it back through size() would recurse without end.
        return this.count();
    }

    public VenueDetailsList() {

    }

    /**
     * Keeps the array order, and an empty array gives an empty list. An element read back as null
     * stops construction with a NullPointerException.
     */
    public VenueDetailsList(JSONArray post) {
        int i = 0;
        int length = post.length();

        for(; i < length; ++i) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);

            VenueDetails item = new VenueDetails(object);
            this.add(item);
        }
    }

    /**
     * Null unless the list holds exactly one post.
     */
    public final VenueDetails getSingle() {
        return this.size() == 1 ? this.get(0) : (VenueDetails)null;
    }

    public final boolean containsPost(VenueDetails post) {
        return super.contains(post);
    }

    public final int count() {
        return super.size();
    }

    public final int indexOfPost(VenueDetails post) {
        return super.indexOf(post);
    }

    public final int lastIndexOfPost(VenueDetails post) {
        return super.lastIndexOf(post);
    }

    public final boolean removePost(VenueDetails post) {
        return super.remove(post);
    }
}
