package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of OrgSession entries built from a JSON array.
 */
public final class OrgSessionList extends ArrayList<OrgSession> {

    public OrgSessionList() {
    }

    public boolean containsItem(OrgSession section) {
        return super.contains(section);
    }

    /**
     * Arguments that are not OrgSession return false or -1 without searching, here and in the
     * overrides below.
     */
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof OrgSession) {
            return containsItem((OrgSession) obj);
        }
        return false;
    }

    /**
     * Uses super.size() because size() calls this method.
     */
    public int count() {
        return super.size();
    }

    public int indexOfItem(OrgSession section) {
        return super.indexOf(section);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof OrgSession) {
            return indexOfItem((OrgSession) obj);
        }
        return -1;
    }

    public int lastIndexOfItem(OrgSession section) {
        return super.lastIndexOf(section);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof OrgSession) {
            return lastIndexOfItem((OrgSession) obj);
        }
        return -1;
    }

    public boolean removeItem(OrgSession section) {
        return super.remove(section);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof OrgSession) {
            return removeItem((OrgSession) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }


    /**
     * Each element must be an object with org_code, org_id and session, or construction throws.
     */
    public OrgSessionList(JSONArray sections) {
        Intrinsics.checkNotNullParameter(sections, "sections");

        int length = sections.length();

        for (int i=0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(sections, i);
            Intrinsics.checkNotNull(object);
            add(new OrgSession(object));
        }
    }
}
