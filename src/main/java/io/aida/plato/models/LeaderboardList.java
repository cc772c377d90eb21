/*
 * Keeps LeaderboardEntry objects sorted highest score first: add and updateEntry each re-sort the
 * whole list through LeaderboardEntry.compareTo after changing it. The Object-typed lookup and
 * remove overrides accept only entries. For anything else they return false or -1 without touching
 * the list.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class LeaderboardList extends ArrayList<LeaderboardEntry> {
    public int count() {
        return super.size();
    }

    public boolean containsEntry(LeaderboardEntry leaderboardEntry) {
        return super.contains(leaderboardEntry);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final boolean contains(Object obj) {
        if (obj instanceof LeaderboardEntry) {
            return containsEntry((LeaderboardEntry) obj);
        }
        return false;
    }

    public int indexOfEntry(LeaderboardEntry leaderboardEntry) {
        return super.indexOf(leaderboardEntry);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int indexOf(Object obj) {
        if (obj instanceof LeaderboardEntry) {
            return indexOfEntry((LeaderboardEntry) obj);
        }
        return -1;
    }

    public int lastIndexOfEntry(LeaderboardEntry leaderboardEntry) {
        return super.lastIndexOf(leaderboardEntry);
    }

    @Override // java.util.ArrayList, java.util.Collection, java.util.List
    public final int lastIndexOf(Object obj) {
        if (obj instanceof LeaderboardEntry) {
            return lastIndexOfEntry((LeaderboardEntry) obj);
        }
        return -1;
    }

    public boolean removeEntry(LeaderboardEntry leaderboardEntry) {
        return super.remove(leaderboardEntry);
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final boolean remove(Object obj) {
        if (obj instanceof LeaderboardEntry) {
            return removeEntry((LeaderboardEntry) obj);
        }
        return false;
    }

    @Override // java.util.ArrayList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return count();
    }


    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public boolean add(LeaderboardEntry element) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(element, "element");
        boolean add = super.add(element);
        Collections.sort(this);
        return add;
    }

    /**
     * Replaces the first entry whose id equals the given entry's id, then re-sorts so that a
     * changed score moves it. For example, with ids [a, b], updating b finds index 1 and sets it
     * there. When no id matches, i becomes -1 and nothing is added or replaced.
     */
    public final void updateEntry(LeaderboardEntry addedPlayer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(addedPlayer, "addedPlayer");
        Iterator<LeaderboardEntry> it = iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (kotlin.jvm.internal.Intrinsics.areEqual(it.next().getId(), addedPlayer.getId())) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            set(i, addedPlayer);
        }
        // Sorting runs even when nothing was replaced.
        Collections.sort(this);
    }
}
