/*
 * Showcase model that holds a StandingList parsed from 'showcase_items', with a lookup that maps a
 * StandingLevel to a matching item or a fallback by rank.
 */
package io.aida.plato.models;

import java.util.Iterator;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class Showcase extends JsonModel {
    @NotNull
    private final StandingList showcaseItems;

    @Nullable
    public final Standing findShowcaseItem(@Nullable final StandingLevel item) {
        // An empty list gives null for any item. A null item picks the first standing that has no
        // standing info.
        if (this.showcaseItems.size() == 0) {
            return null;
        }

        if (item == null) {
            for (final Standing standing : this.showcaseItems) {
                if (standing.getStandingInfo() == null) {
                    return standing;
                }
            }
            return null;
        }

        // Without an exact match, falls back to the last item ranked below the given one.
        Standing result = this.showcaseItems.get(0);

        // Example: with standings ranked 1, 2, 3 in that order, an item of rank 3 and no id match,
        // ranks 1 and 2 both replace the result, so the standing of rank 2 is returned. If no
        // standing ranks below the item, the result stays the first item.
        final Iterator<Standing> iterator = this.showcaseItems.iterator();
        Standing standing = null;
        while (iterator.hasNext()) {
            standing = iterator.next();

            final String id = item.getId();
            final StandingLevel standingInfo = standing.getStandingInfo();

            // An id match returns at once, before any rank fallback. A standing without info
            // compares its id as null, so it matches only when the item's id is null too.
            if (Intrinsics.areEqual(id, standingInfo != null ? standingInfo.getId() : null)) {
                return standing;
            } else if (item.rank() > standing.rank()) {
                result = standing;
            }
        }

        return result;
    }

    public Showcase(@NotNull final JSONObject jsonObject) {
        super(jsonObject.toString());
        this.showcaseItems = new StandingList(JsonParser.INSTANCE.getArray(jsonObject, "showcase_items"));
    }
}
