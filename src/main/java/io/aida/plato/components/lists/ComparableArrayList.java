/*
 * Provides an ArrayList base for list models whose standard Object-taking lookups are final and
 * route into overridable Comparable-typed hooks (containsItem, removeItem, indexOfRaw,
 * lastIndexOfRaw, count), so subclasses change matching without touching the List contract. It
 * also filters by text through StringMatcher items, finds items by equals or by an ItemComparator,
 * and derives a paging cursor from the last element.
 */
package io.aida.plato.components.lists;

import io.aida.plato.models.DatedItem;
import io.aida.plato.models.Job;
import io.aida.plato.models.ListAppender;
import io.aida.plato.models.Rankable;
import io.aida.plato.models.ScheduleItem;
import io.aida.plato.models.StringMatcher;
import io.aida.plato.util.compare.ItemComparator;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ComparableArrayList<T extends Comparable<? super T>> extends ArrayList<T> {

    public ComparableArrayList() {}

    public ComparableArrayList(Collection<? extends T> collection) {
        super(collection);
    }

    public abstract ComparableArrayList<T> copyEmpty();

    public boolean containsItem(Comparable a) {
        return super.contains(a);
    }

    public int indexOfRaw(Comparable a) {
        return super.indexOf(a);
    }

    public int lastIndexOfRaw(Comparable a) {
        return super.lastIndexOf(a);
    }

    /**
     * A non-Comparable argument never reaches the hook and gives false here; indexOf and
     * lastIndexOf use the same pattern and give -1.
     */
    @Override
    final public boolean contains(Object a) {
        if (a instanceof Comparable) {
            return containsItem((Comparable) a);
        } else {
            return false;
        }
    }

    @Override
    final public boolean remove(Object a) {
        if (a instanceof Comparable) {
            return removeItem((Comparable) a);
        } else {
            return false;
        }
    }

    public boolean removeItem(Comparable a) {
        return super.remove(a);
    }

    /**
     * size() delegates to count(), so a subclass that overrides count() also changes what size()
     * reports to indexOfItem, indexOfItemBy and getLastCursor.
     */
    @Override
    final public int size() {
        return count();
    }

    public int count() {
        return super.size();
    }


    final public ComparableArrayList<T> filter(String query) {

        // copyEmpty() supplies the subclass type, and retainAll against an empty list then clears
        // anything that copy already holds.
        final ComparableArrayList<T> newList = copyEmpty();
        newList.retainAll(new ArrayList<T>());
        for (T item : this) {
            if(item instanceof StringMatcher) {
                if (((StringMatcher) item).matches(query)) {
                    newList.add(item);
                }
            } else {
                // A single item that is not a StringMatcher stops filtering and returns this same
                // list, unfiltered and not copied.
                return this;
            }
        }

        return newList;
    }

    @Override
    final public int indexOf(Object a) {
        if (a instanceof Comparable) {
            return indexOfRaw((Comparable) a);
        }

        return -1;
    }

    public final int indexOfItem(T item) {
        for (int i=0; i <size(); i++) {
            if(item.equals(get(i))) {
                return i;
            }
        }

        return -1;
    }

    public final int indexOfItemBy(T item, ItemComparator<T> f) {
        for (int i=0; i < size(); i++) {
            if(f.isSame(item, get(i))) {
                return i;
            }
        }

        return -1;
    }

    @Override
    final public int lastIndexOf(Object a) {
        if (a instanceof Comparable) {
            return lastIndexOfRaw((Comparable)a);
        }

        return -1;
    }

    public final ArrayList<T> plusItem(T item) {
        return new ListAppender<T>().append(this, item);
    }

    /**
     * The cursor comes from the last element. A ScheduleItem's start time or a DatedItem's date
     * gives whole epoch seconds (90,500 ms gives "90"). A Job gives its scheduled epoch second
     * plus one, and a Rankable gives its rank. An empty list or any other type gives null, which
     * the paging listeners treat as no further page.
     */
    public final String getLastCursor() {
        if (size() > 0) {
            final Comparable item = get(size() - 1);
            if (item instanceof ScheduleItem) {
                return String.valueOf(((ScheduleItem)item).getStartTime().getTime() / 1000);
            } else if (item instanceof DatedItem) {
                return String.valueOf(((DatedItem) item).getDate().getTime() / 1000);
            } else if (item instanceof Job) {
                return String.valueOf(((Job)item).getScheduledTime().toEpochSecond() + 1L);
            } else if (item instanceof Rankable) {
                return String.valueOf(((Rankable)item).rank());
            }
        }

        return null;
    }
}
