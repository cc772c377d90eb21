/*
 * Feature repository for job calls, cached per user and endpoint. getItemUrl turns a job id into
 * that job's call URL under the feature.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.cache.JobCallCache;
import io.aida.plato.models.UserItemEvent;
import io.aida.plato.data.loader.FeatureRepository;

import java.util.Arrays;

public final class JobCallRepository extends FeatureRepository<UserItemEvent> {
    public JobCallRepository(Context context, String endPoint, Level level) {
        super(context, endPoint, level, new JobCallCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), endPoint));
    }

    @Override
    public String getItemUrl(String itemId) {

        Level level = getLevel();
        // The feature id is the base of the URL, so item "7" gives "/jobs/7/call" joined to it by
        // buildFeatureJsonUrl.
        String endpoint = getFeatureId();
        Object[] objArr = new Object[]{itemId};
        String format = String.format("/jobs/%s/call", Arrays.copyOf(objArr, objArr.length));
        return level.buildFeatureJsonUrl(endpoint, format);
    }
}
