/*
 * Plugs spin wheels into FeatureCache: createEmpty gives an empty WheelConfigList, parseJson reads
 * the payload as a JSON array, and getEndpoint names the fixed endpoint. Scope is one feature at
 * one level, with no item id.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.WheelConfigList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Spin wheels of one feature, held as a WheelConfigList parsed from a JSON array.
 */
public final class SpinWheelRepository extends FeatureCache<WheelConfigList> {
    @Override
    protected WheelConfigList createEmpty() {
        return new WheelConfigList();
    }

    @Override
    public WheelConfigList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new WheelConfigList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "spin_wheels";
    }

    public SpinWheelRepository(Context context, String featureId, Level level) {
        // Java requires the super call first, so FeatureCache receives the arguments before the
        // null checks below can throw.
        super(context, featureId,  level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
