package io.aida.plato.repository2;

import io.aida.plato.models.AppNotificationList;
import io.aida.plato.util.json.JsonParser;

/**
 * Expects the response body to be a JSON array, wrapped as a AppNotificationList.
 */
final class NotificationSupplier<ActionResult> implements com.arasthel.asyncjob.AsyncJob.AsyncAction<AppNotificationList> {
    final String json;

    @Override
    public final AppNotificationList doAsync() {
        return new AppNotificationList(JsonParser.INSTANCE.parseArray(this.json));
    }

    NotificationSupplier(String json) {
        this.json = json;
    }
}
