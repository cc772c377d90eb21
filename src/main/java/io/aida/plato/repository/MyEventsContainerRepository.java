/*
 * Caches cover items for a feature and level by telling FeatureCache how to read a JSON array into
 * a CoverItemList. It also supplies an empty list built with no JSON.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.CoverItemList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

/**
 * Feature-level cache of CoverItemList under the fixed table "container_my_events".
 */
public final class MyEventsContainerRepository extends FeatureCache<CoverItemList> {

    public MyEventsContainerRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        // A fixed name, not passed through the level, unlike the user-scoped repositories.
        return "container_my_events";
    }


    @Override
    @NotNull
    public CoverItemList fromJson(@NotNull String json) {
        return new CoverItemList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected CoverItemList createEmpty() {
        return new CoverItemList();
    }

}
