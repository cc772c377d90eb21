package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * Segments parsed from a JSON array. After construction the list always has at least one element.
 */
public final class SegmentList extends ArrayList<Segment> {
    public SegmentList(JSONArray groups) {
        super();
        int size = groups.length();

        // An empty array still yields one default group
        if (groups.length() == 0) {
            JSONObject group = new JSONObject();
            super.add(new Segment(group));
        }
        else {
            for (int i = 0; i < size; i++) {
                // Every entry must be a JSON object; any other entry throws and aborts
                // construction.
                JSONObject group = JsonParser.INSTANCE.getObjectAt(groups, i);
                Intrinsics.checkNotNull(group);
                super.add(new Segment(group));
            }
        }
    }

    public boolean containsSegment(Segment segment) {
        return super.contains(segment);
    }

    public int segmentCount() {
        return super.size();
    }

    @Override
    public final boolean contains(Object element) {
        if (element instanceof Segment) {
            return this.containsSegment((Segment)element);
        } else {
            return false;
        }
    }

    public int indexOfSegment(Segment segment) {
        return super.indexOf(segment);
    }

    public int lastIndexOfSegment(Segment segment) {
        return super.lastIndexOf(segment);
    }

    @Override
    public final int indexOf(Object element) {
        if (element instanceof Segment) {
            return this.indexOfSegment((Segment)element);
        } else {
            return -1;
        }
    }

    public boolean removeSegment(Segment segment) {
        return super.remove(segment);
    }

    /**
     * True as soon as one segment reports isConfigFlagOne. Since the list is never empty, the
     * answer for a default-only list rests on what Segment parses from an empty object.
     */
    public final boolean canShowAssistantPhone() {
        Iterator<Segment> iterator = this.iterator();

        boolean found;
        do {
            if (!iterator.hasNext()) {
                found = false;
                break;
            }

            Segment group = iterator.next();
            if (group.isConfigFlagOne()) {
                found = true;
                break;
            }
        } while(true);

        return found;
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (element instanceof Segment) {
            return this.lastIndexOfSegment((Segment)element);
        } else {
            return -1;
        }
    }

    /**
     * Same scan as canShowAssistantPhone, but on isConfigFlagTwo.
     */
    public final boolean canRequestMeeting() {
        Iterator<Segment> iterator = this.iterator();

        boolean found;
        do {
            if (!iterator.hasNext()) {
                found = false;
                break;
            }

            Segment group = iterator.next();
            if (group.isConfigFlagTwo()) {
                found = true;
                break;
            }
        } while(true);

        return found;
    }

    @Override
    public final boolean remove(Object element) {
        if (element instanceof Segment) {
            return this.removeSegment((Segment)element);
        } else {
            return false;
        }
    }

    @Override
    public final int size() {
        return this.segmentCount();
    }
}
