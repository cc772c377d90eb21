package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds GroupComparisonRule elements. The typed helpers call super, so the Object overrides cannot
 * recurse into each other.
 */
public final class GroupComparisonRuleList extends ArrayList<GroupComparisonRule> {
    public int ruleCount() {
        return super.size();
    }

    public boolean containsRule(@NotNull final GroupComparisonRule element) {
        return super.contains(element);
    }

    public int locationIndex(@NotNull final GroupComparisonRule element) {
        return super.indexOf(element);
    }

    public int lastLocationIndex(@NotNull final GroupComparisonRule element) {
        return super.lastIndexOf(element);
    }

    public boolean removeRule(@NotNull final GroupComparisonRule element) {
        return super.remove(element);
    }

    @Override
    public final boolean contains(final Object element) {
        // Arguments of any other type, null included, return false without searching.
        return element instanceof GroupComparisonRule ? this.containsRule((GroupComparisonRule)element) : false;
    }

    @Override
    public final int indexOf(final Object element) {
        // Arguments of any other type, null included, return -1 without searching.
        return element instanceof GroupComparisonRule ? this.locationIndex((GroupComparisonRule)element) : -1;
    }

    @Override
    public final int lastIndexOf(final Object element) {
        return element instanceof GroupComparisonRule ? this.lastLocationIndex((GroupComparisonRule)element) : -1;
    }

    @Override
    public final boolean remove(final Object element) {
        // Only element removal is routed here. Index removal through remove(int) stays inherited.
        return element instanceof GroupComparisonRule ? this.removeRule((GroupComparisonRule)element) : false;
    }

    @Override
    public final int size() {
        return this.ruleCount();
    }

    /**
     * Elements are added in array order and never sorted. A non-object element makes checkNotNull
     * throw.
     */
    public GroupComparisonRuleList(@NotNull final JSONArray locations) {
        super();
        final int count = locations.length();

        for (int i = 0; i < count; i++) {
            final JSONObject location = JsonParser.INSTANCE.getObjectAt(locations, i);
            Intrinsics.checkNotNull(location);
            this.add(new GroupComparisonRule(location));
        }
    }
}
