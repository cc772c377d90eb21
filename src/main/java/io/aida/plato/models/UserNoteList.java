package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List of UserNote whose Object overloads send other types straight to false or -1 without calling
 * equals.
 */
public final class UserNoteList extends ArrayList<UserNote> {

    public UserNoteList(Collection<UserNote> collection) {
        super(collection);
    }

    public boolean contains(UserNote element) {
        return super.contains(element);
    }

    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object element) {
        if (element instanceof UserNote) {
            return contains((UserNote) element);
        }
        return false;
    }

    public int indexOf(UserNote element) {
        return super.indexOf(element);
    }

    public int lastIndexOf(UserNote element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final int indexOf(Object element) {
        if (element instanceof UserNote) {
            return indexOf((UserNote) element);
        }
        return -1;
    }

    /**
     * Shallow copy: a new list holding the same elements.
     */
    public final UserNoteList copy() {
        return new UserNoteList(this);
    }

    public boolean remove(UserNote element) {
        return super.remove(element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (element instanceof UserNote) {
            return lastIndexOf((UserNote) element);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object element) {
        if (element instanceof UserNote) {
            return remove((UserNote) element);
        } else return false;
    }

    /**
     * count must keep calling super.size(). Calling size() there would recurse without end.
     */
    @Override
    public final int size() {
        return count();
    }

}
