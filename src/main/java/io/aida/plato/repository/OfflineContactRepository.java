/*
 * Fills in FeatureItemRepository for offline contacts. The table is derived by the level from
 * "user_offline_contacts", stored text is parsed as a JSON array into an AttendeeList, and
 * emptyList supplies a list with no attendees.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.AttendeeList;
import io.aida.plato.api.cache.FeatureItemRepository;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

/**
 * Per-user item repository that holds Attendee items in a AttendeeList, scoped by feature id.
 */
public final class OfflineContactRepository extends FeatureItemRepository<Attendee, AttendeeList> {

    public OfflineContactRepository(@NotNull Context context, @NotNull Level level, @Nullable String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return getLevel().tableName("user_offline_contacts");
    }

    @Override
    @NotNull
    protected AttendeeList emptyList() {
        // Built from a fresh empty JSONArray, the same shape fromJson produces from the stored
        // text "[]".
        return new AttendeeList(new JSONArray());
    }


    @Override
    @NotNull
    public AttendeeList fromJson(@NotNull String json) {
        return new AttendeeList(JsonParser.INSTANCE.parseArray(json));
    }

}
