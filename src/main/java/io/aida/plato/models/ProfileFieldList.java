package io.aida.plato.models;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.json.JsonParser;

public final class ProfileFieldList extends java.util.ArrayList<io.aida.plato.models.ProfileField> {

    public ProfileFieldList() {
    }

    public ProfileFieldList(@NotNull java.util.Collection<io.aida.plato.models.ProfileField> collection) {
        super(collection);
    }

    /**
     * Each entry becomes a ProfileField. A null entry stops parsing with NullPointerException.
     */
    public ProfileFieldList(@NotNull JSONArray posts) {
        super();
        int length = posts.length();
        for (int i = 0; i < length; i++) {
            add(new io.aida.plato.models.ProfileField(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(posts, i))));
        }
    }

    /**
     * Keeps only the fields whose registration config is visible, in their existing order. The
     * receiver is left unchanged.
     */
    public final io.aida.plato.models.ProfileFieldList filterFlagged() {

        io.aida.plato.models.ProfileFieldList toRet = new io.aida.plato.models.ProfileFieldList();
        for (io.aida.plato.models.ProfileField post : this) {
            if (post.getRegistrationConfig().isVisible())
                toRet.add(post);
        }
        return toRet;
    }

    /**
     * Keeps the fields that VisibleFieldFilter accepts, meaning those whose isVisible() is true, and wraps
     * them in a new ProfileFieldList.
     */
    public final io.aida.plato.models.ProfileFieldList selectValid() {

        List<ProfileField> toRet = CollectionFilter.select(this, new io.aida.plato.models.VisibleFieldFilter());
        return new io.aida.plato.models.ProfileFieldList(toRet);
    }
}
