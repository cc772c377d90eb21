/*
 * List of Slide objects on the ComparableArrayList base, either started empty or parsed in order
 * from a JSON array; SlideDeck builds one from its slides array and reports its size as the slide
 * count.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class SlideList extends io.aida.plato.components.lists.ComparableArrayList<io.aida.plato.models.Slide> {

    public SlideList() {
        super();
    }

    @Nullable
    @Override
    public io.aida.plato.components.lists.ComparableArrayList<io.aida.plato.models.Slide> copyEmpty() {
        io.aida.plato.models.SlideList toRet = new io.aida.plato.models.SlideList();
        toRet.addAll(this);
        return toRet;
    }

    /**
     * Slides keep the array order. If getObjectAt yields null for an entry, requireNonNull throws and
     * no list is built.
     */
    public SlideList(@NotNull JSONArray slides) {
        super();
        int length = slides.length();
        for (int i = 0; i < length; i++) {
            add(new io.aida.plato.models.Slide(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(slides, i))));
        }
    }
}
