/*
 * Loads the lessons list through the base remote repository, using the lessons resource path and a
 * LessonCache built from the context, endpoint and level.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.repository.LessonCache;
import io.aida.plato.models.LessonList;
import io.aida.plato.data.loader.BaseRemoteRepository;

public final class LessonRepository extends BaseRemoteRepository<LessonList> {
    public LessonRepository(Context context, String endPoint, Level level) {
        super(context, endPoint, level, new LessonCache(context, endPoint, level));
    }

    @Override
    protected String getResourcePath() {
        return "lessons";
    }
}
