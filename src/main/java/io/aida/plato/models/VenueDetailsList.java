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

        return this.containsVenueDetails((VenueDetails) post);
    }

    @Override
    public final int indexOf(Object post) {
        if (!(post instanceof VenueDetails)) return -1;

        return this.indexOfVenueDetails((VenueDetails) post);
    }

    @Override
    public final int lastIndexOf(Object post) {
        if (!(post instanceof VenueDetails)) return -1;

        return this.lastIndexOfVenueDetails((VenueDetails) post);
    }

    @Override
    public final boolean remove(Object post) {
        if (!(post instanceof VenueDetails)) return false;

        return this.removeVenueDetails((VenueDetails) post);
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

    public final boolean containsVenueDetails(VenueDetails venueDetails) {
        return super.contains(venueDetails);
    }

    public final int count() {
        return super.size();
    }

    public final int indexOfVenueDetails(VenueDetails venueDetails) {
        return super.indexOf(venueDetails);
    }

    public final int lastIndexOfVenueDetails(VenueDetails venueDetails) {
        return super.lastIndexOf(venueDetails);
    }

    public final boolean removeVenueDetails(VenueDetails venueDetails) {
        return super.remove(venueDetails);
    }
}
