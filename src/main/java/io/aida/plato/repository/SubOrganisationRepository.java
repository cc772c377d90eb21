/*
 * Keeps a user's sub-organisations as PlatoApp items in a PlatoAppList through
 * FeatureItemRepository. The table is derived by the level from "user_sub_organisations", and
 * stored text is parsed as a JSON array.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.PlatoAppList;
import io.aida.plato.api.cache.FeatureItemRepository;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubOrganisationRepository extends FeatureItemRepository<PlatoApp, PlatoAppList> {

    public SubOrganisationRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String superOrganisationId) {
        // The super organisation id goes in the slot that other FeatureItemRepository subclasses
        // fill with a feature id.
        super(context, level, userId, superOrganisationId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_sub_organisations");
    }

    @Override
    @NotNull
    protected PlatoAppList emptyList() {
        return new PlatoAppList();
    }


    @Override
    @NotNull
    public PlatoAppList fromJson(@NotNull String json) {
        return new PlatoAppList(JsonParser.INSTANCE.parseArray(json));
    }

}
