/*
 * Fetches the feature's web view links from the "web_views" resource through the base remote
 * repository and caches them in WebViewCache keyed by feature id and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.models.LinkList;
import io.aida.plato.repository.WebViewCache;

public final class WebViewFeature extends BaseRemoteRepository<LinkList> {
    @Override
    protected String getResourcePath() {
        return "web_views";
    }

    public WebViewFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new WebViewCache(context, featureId, level));
    }
}
