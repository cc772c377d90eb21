/*
 * Plugs the "challenges" resource path into BaseRemoteRepository for ChallengeList data, handing
 * it a ChallengeRepository built from the same context, feature id and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.ChallengeList;
import io.aida.plato.repository.ChallengeRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class ChallengesFeature extends BaseRemoteRepository<ChallengeList> {
    public ChallengesFeature(Context context, String feature_id, Level level) {
        super(context, feature_id, level, new ChallengeRepository(context, feature_id, level));
    }

    @Override
    protected String getResourcePath(){
        return "challenges";
    }
}
