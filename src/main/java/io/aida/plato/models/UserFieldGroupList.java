package io.aida.plato.models;

import java.util.Collection;

import org.json.JSONArray;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;

public final class UserFieldGroupList extends ComparableArrayList<UserFieldGroup> {

    public UserFieldGroupList() {
        super();
    }

    public UserFieldGroupList(JSONArray post) {
        super();
        for (int ii=0; ii<post.length(); ii++) {
            add(new UserFieldGroup(JsonParser.INSTANCE.getObject(post, ii)));
        }
    }

    public UserFieldGroupList(Collection<UserFieldGroup> collection) {
        super(collection);
    }

    @Override
    public ComparableArrayList<UserFieldGroup> copyEmpty() {
        return new UserFieldGroupList(this);
    }

    // Maps a flat position over all groups' visible fields to the field at that position.
    public final ProfileField getItemAt(int position, User currentUser) {
        // Position must be non-negative. Example: groups with 2 and 3 visible fields, position 3
        // gives diff 1 in the second group, so its field at index 1. A position past the total
        // returns null.
        int offset = 0;
        for (UserFieldGroup g : this) {
            int diff = position -  offset;
            if (diff < g.filterFieldsForUser(currentUser).size()) {
                return g.filterFieldsForUser(currentUser).get(diff);
            }

            // Skip past this group's visible fields before testing the next group.
            offset += g.filterFieldsForUser(currentUser).size();
        }
        return null;
    }

    // Returns the index of the group that contains the given flat position, or -1.
    public final int getSectionIndexOf(int position, User currentUser) {
        int offset = 0;
        int index = 0;
        for (UserFieldGroup g : this) {
            int diff = position -  offset;

            // This counts with countFieldsForUser, so it matches getItemAt only while that equals
            // filterFieldsForUser(...).size().
            if (diff < g.countFieldsForUser(currentUser)) {
                return index;
            }

            offset = offset + g.countFieldsForUser(currentUser);
            index = index + 1;
        }
        return -1;
    }

    public final int countItems(User currentUser) {
        int count = 0;
        for (UserFieldGroup g : this) {
            count += g.countFieldsForUser(currentUser);
        }
        return count;
    }

    /**
     * A group is kept if it has default fields, even if none of them are visible to a particular
     * user.
     */
    public final UserFieldGroupList nonEmptySections() {
        UserFieldGroupList filtered = new UserFieldGroupList();
        for (UserFieldGroup s : this) {
            if (s.getDefaultFields().size() > 0) {
                filtered.add(s);
            }
        }
        return filtered;
    }
}
