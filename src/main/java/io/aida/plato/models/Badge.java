/*
 * Wraps one badge JSON object and passes the JSON text to RankedModel. It keeps id, title and
 * image_url, and only id is required. BadgeList builds instances from a JSON array.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class Badge extends RankedModel<Badge> {
    private final String id;
    private final String title;
    private final String imageUrl;

    public Badge(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Intrinsics.checkNotNullExpressionValue(jsonObject.toString(), "jsonObject.toString()");
        // id gets an extra Intrinsics.checkNotNull check that title and image_url do not get.
        String s = JsonParser.INSTANCE.getString(jsonObject, "id");
        Intrinsics.checkNotNull(s);
        this.id = s;
        this.title = JsonParser.INSTANCE.getString(jsonObject, "title");
        this.imageUrl = JsonParser.INSTANCE.getString(jsonObject, "image_url");
    }

    public final String getId() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public int rank() {
        // Every badge returns rank 0, so rank gives no order among badges.
        return 0;
    }
}
