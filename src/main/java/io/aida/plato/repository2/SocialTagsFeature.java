/*
 * Ties a SocialTagsRepository of SocialLinks to the "social" resource path, but fixes every query
 * to the social/tags URL.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.SocialLinks;
import io.aida.plato.repository.SocialTagsRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class SocialTagsFeature extends BaseRemoteRepository<SocialLinks> {
    public SocialTagsFeature(Context context, String feature_id, Level level) {
        super(context, feature_id, level, new SocialTagsRepository(context, feature_id, level));
    }

    @Override
    protected String buildQuery(String before, String after) {
        // before and after are ignored and no version is passed, so each call yields the same
        // level.buildUrl result for this endpoint.
        return this.getLevel().buildUrl(this.getEndpoint(), "social/tags");
    }

    @Override
    protected String getResourcePath(){
        return "social";
    }
}
