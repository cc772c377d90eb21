package io.aida.plato.components.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import io.aida.plato.AppConfig;
import io.aida.plato.models.AppNotification;

/**
 * Receives the app's pushes and shows each as a notification through AppNotification. A push
 * carries the notification's own fields: "id", "title", "text", "image_url", "link_url" and
 * "logo_url".
 */
public final class AppMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String text = data.get("text") != null ? data.get("text") : "";
        String title = data.get("title") != null ? data.get("title") : "";
        String link = data.get("link_url") != null ? data.get("link_url") : "";
        String id = data.get("id") != null ? data.get("id") : String.valueOf(System.currentTimeMillis());
        AppNotification.HELPER.showNotification(this, AppConfig.INSTANCE.getDefaultLevel(), title, text,
                data.get("image_url"), link, data.get("logo_url"), id);
    }
}
