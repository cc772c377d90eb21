/*
 * Plugs the "spinwheels" resource path into BaseRemoteRepository for WheelConfigList data, handing
 * it a SpinWheelRepository built from the same context, feature id and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.WheelConfigList;
import io.aida.plato.repository.SpinWheelRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class SpinWheelsFeature extends BaseRemoteRepository<WheelConfigList> {
    public SpinWheelsFeature(Context context, String feature_id, Level level) {
        super(context, feature_id, level, new SpinWheelRepository(context, feature_id, level));
    }

    @Override
    protected String getResourcePath(){
        return "spinwheels";
    }
}
