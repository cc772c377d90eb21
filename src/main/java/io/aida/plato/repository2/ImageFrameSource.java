/*
 * Points BaseRemoteRepository at the relative resource path "image_frames" for one feature and
 * level, with an ImageFrameRepository built for the same feature and level as its repository.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ImageFrameList;
import io.aida.plato.repository.ImageFrameRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class ImageFrameSource extends BaseRemoteRepository<ImageFrameList> {
    @SuppressWarnings("WeakerAccess")
    public ImageFrameSource(Context context, String featureId, Level level) {
        super(context, featureId, level, new ImageFrameRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "image_frames";
    }
}
