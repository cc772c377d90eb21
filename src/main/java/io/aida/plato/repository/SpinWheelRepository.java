package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SpinWheelList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Spin wheels of one feature, held as a SpinWheelList parsed from a JSON array.
 */
public final class SpinWheelRepository extends FeatureCache<SpinWheelList> {
    @Override
    protected SpinWheelList createEmpty() {
        // Returns a new empty list on each call, never a shared instance.
        return new SpinWheelList();
    }

    @Override
    public SpinWheelList parseJson(String json) {
        Intrinsics.e(json, "json");
        return new SpinWheelList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "spin_wheels";
    }

    public SpinWheelRepository(Context context, String featureId, Level level) {
        Intrinsics.e(context, "context");
        Intrinsics.e(featureId, "featureId");
        Intrinsics.e(level, "level");
        super(context, featureId,  level);
    }
}
