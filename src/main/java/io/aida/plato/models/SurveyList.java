package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SurveyList extends ComparableArrayList<Survey> {
    @NotNull
    @Override
    public ComparableArrayList<Survey> copyEmpty() {
        // Returns a sorted copy holding the same surveys, not an empty list.
        return new SurveyList(this);
    }

    @Nullable
    public final Survey findChoice(@NotNull final String itemId) {
        for (final Survey item : this) {
            if (Intrinsics.areEqual(item.getIdentity(), itemId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Concatenates every survey's getAudioUrls() in list order. Duplicates are kept and nothing is
     * sorted.
     */
    @NotNull
    public final List<String> getAllTags() {
        final List tags = new ArrayList<String>();

        for (final Survey choice : this) {
            CollectionsKt.addAll(tags, choice.getAudioUrls());
        }
        return tags;
    }

    public SurveyList() {
    }

    /**
     * Surveys are sorted by natural order after loading. A non-object element makes checkNotNull
     * throw.
     */
    public SurveyList(@NotNull final JSONArray surveys) {
        super();
        final int count = surveys.length();

        for (int i = 0; i < count; i++) {
            final JSONObject item = JsonParser.INSTANCE.getObjectAt(surveys, i);
            Intrinsics.checkNotNull(item);
            this.add(new Survey(item));
        }

        Collections.sort(this);
    }

    public SurveyList(@NotNull final Collection<Survey> collection) {
        // Sorted the same way as the JSON constructor.
        super(collection);
        Collections.sort(this);
    }
}
