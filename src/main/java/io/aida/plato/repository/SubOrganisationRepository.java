package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.api.cache.FeatureItemRepository;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-user item repository of sub-organisations. The super organisation id is passed where other
 * item repositories pass the feature id.
 */
public final class SubOrganisationRepository extends FeatureItemRepository<PlatoApp, OrganisationList> {

    public SubOrganisationRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String superOrganisationId) {
        super(context, level, userId, superOrganisationId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_sub_organisations");
    }

    @Override
    @NotNull
    protected OrganisationList emptyList() {
        // Gives an empty list rather than null.
        return new OrganisationList();
    }


    @Override
    @NotNull
    public OrganisationList fromJson(@NotNull String json) {
        // The stored value is a JSON array of organisations.
        return new OrganisationList(JsonParser.INSTANCE.parseArray(json));
    }

}
