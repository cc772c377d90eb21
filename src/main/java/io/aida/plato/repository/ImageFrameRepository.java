/*
 * Plugs image frames into FeatureCache: createEmpty supplies an empty ImageFrameList, parseJson
 * reads the payload as a JSON array, and getEndpoint gives the fixed endpoint name. The list
 * belongs to one feature at one level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ImageFrameList;
import io.aida.plato.api.cache.FeatureCache;
import io.aida.plato.util.json.JsonParser;

import kotlin.jvm.internal.Intrinsics;

/**
 * Image frames of one feature, held as a ImageFrameList parsed from a JSON array.
 */
public final class ImageFrameRepository extends FeatureCache<ImageFrameList> {
    @Override
    protected ImageFrameList createEmpty() {
        return new ImageFrameList();
    }

    @Override
    public ImageFrameList parseJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new ImageFrameList(JsonParser.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEndpoint() {
        return "image_frames";
    }

    public ImageFrameRepository(Context context, String featureId, Level level) {
        // Java requires the super call first, so FeatureCache receives the arguments before the
        // null checks below can throw.
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }
}
