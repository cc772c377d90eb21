/*
 * Item feature for attendees kept on the device. The base class gets an OfflineContactRepository
 * scoped to the current user and this feature, and items are created and updated through it.
 * Building a remote endpoint always throws.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.AttendeeList;
import io.aida.plato.repository.OfflineContactRepository;
import io.aida.plato.data.loader.BaseItemFeature;
import kotlin.jvm.internal.Intrinsics;

public final class OfflineItemRepository extends BaseItemFeature<Attendee, AttendeeList> {
    public OfflineItemRepository(Context context, String featureId, Level level) {
        super(context, featureId, level, new OfflineContactRepository(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId), false, false);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    /** Stores a new contact locally. */
    public final Attendee createItem(Attendee item, boolean isClean) {
        return getRepository().create(item, isClean);
    }

    /** Replaces the stored contact with this database id. */
    public final Attendee updateItem(Attendee item, long databaseId, boolean markDirty) {
        // databaseId picks the local entry to replace, and markDirty is passed unchanged to the
        // contact repository, whose result is returned.
        return getRepository().update(item, databaseId, markDirty);
    }

    @Override
    public String buildEndpoint(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        // Any request for a remote endpoint fails with RuntimeException. The itemId check still
        // runs first, so a null id throws the null-parameter error instead.
        throw new RuntimeException("Its offline for a reason!");
    }
}
