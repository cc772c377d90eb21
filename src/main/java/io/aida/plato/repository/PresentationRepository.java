/*
 * Stores presentations through FeatureCache under the fixed table "presentations". Each stored
 * JSON array is read as a PresentationList, and an empty list is built without JSON.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PresentationList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class PresentationRepository extends FeatureCache<PresentationList> {

    public PresentationRepository(@NotNull Context context, @NotNull String featureId, @NotNull Level level) {
        // Feature id and level go to FeatureCache unchanged; this class keeps no state of its own.
        super(context, featureId, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "presentations";
    }


    @Override
    @NotNull
    public PresentationList fromJson(@NotNull String json) {
        return new PresentationList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    @NotNull
    protected PresentationList createEmpty() {
        return new PresentationList();
    }

}
