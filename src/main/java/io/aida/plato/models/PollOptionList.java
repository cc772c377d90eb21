package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Poll options in JSON array order. Non-PollOption arguments to contains, indexOf, lastIndexOf and
 * remove give false or -1.
 */
public final class PollOptionList extends ArrayList<PollOption> {
    public final boolean containsElement(PollOption pollOption) {
        return super.contains(pollOption);
    }

    public final int indexOfElement(PollOption pollOption) {
        return super.indexOf(pollOption);
    }

    public final int count() {
        return super.size();
    }

    public final int lastIndexOfElement(PollOption pollOption) {
        return super.lastIndexOf(pollOption);
    }

    public final boolean removeElement(PollOption pollOption) {
        return super.remove(pollOption);
    }

    @Override
    public final boolean contains(Object obj) {
        return obj instanceof PollOption ? containsElement((PollOption) obj) : false;
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof PollOption ? indexOfElement((PollOption) obj) : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof PollOption ? lastIndexOfElement((PollOption) obj) : -1;
    }

    @Override
    public final boolean remove(Object obj) {
        return obj instanceof PollOption ? removeElement((PollOption) obj) : false;
    }

    /**
     * count() calls super.size(); pointing count() back at size() would loop forever.
     */
    @Override
    public final int size() {
        return count();
    }

    /**
     * Scans in list order and returns the first option whose getId passes the check against id, or
     * null when none does.
     */
    public final PollOption findById(String id) {
        for(PollOption section : this) {
            if(kotlin.jvm.internal.Intrinsics.areEqual(section.getId(), id))
                return section;
        }

        return null;
    }

    /**
     * There is no no-arg constructor; a list can only be built from a JSON array.
     */
    public PollOptionList(JSONArray sections) {
        int length = sections.length();
        for (int i = 0; i < length; i++) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            JSONObject item = jsonParser.getObjectAt(sections, i);
            kotlin.jvm.internal.Intrinsics.checkNotNull(item);
            add(new PollOption(item));
        }
    }
}
