package io.aida.plato.models;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class OrganizationList extends io.aida.plato.components.lists.ComparableArrayList<io.aida.plato.models.Organization> {

    public OrganizationList(@NotNull java.util.Collection<io.aida.plato.models.Organization> collection) {
        super(collection);
    }

    /**
     * Returns a new list built from this one's organizations, in the same order.
     */
    @Nullable
    @Override
    public io.aida.plato.components.lists.ComparableArrayList<io.aida.plato.models.Organization> copyEmpty() {
        return new io.aida.plato.models.OrganizationList(this);
    }

    /**
     * Organizations are added in array order and are not sorted here. A null entry throws
     * NullPointerException.
     */
    public OrganizationList(@NotNull JSONArray categories) {
        super();

        int length = categories.length();
        for (int i = 0; i < length; i++) {
            add(new io.aida.plato.models.Organization(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(categories, i))));
        }
    }
}
