/*
 * Creates, lists and publishes app notifications for the current user. Each method first asks the
 * UserApi built in the constructor for the user and reports onFailure(null) when there is none, so
 * no request is sent without a user. Requests go through ApiRequestBuilder with the application
 * context and this level, read the body as a string, and turn any request failure into
 * onFailure(null). Creating and publishing report true on success, while listing parses the body
 * into an AppNotificationList through PublishedCallback.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.AppNotificationList;
import io.aida.plato.models.User;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.StringUtils;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Arrays;

public final class NotificationRepository {
    private final Context context;
    private final Level level;
    /**
     * Asked for the current user at the start of each call; no user is kept in this class.
     */
    private final UserApi sessionStore;

    public NotificationRepository(Context context, Level level) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        this.context = context;
        this.level = level;
        this.sessionStore = new UserApi(context, level);
    }

    public final void createNotification(String notification, File image, LoadCallback<Boolean> callback) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // A blank text fails before the user lookup, so no request is made for it.
        if (StringUtils.isBlank(notification)) {
            callback.onFailure(null);
            return;
        }
        User user = this.sessionStore.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        // Trim leading and trailing characters <= ' '
        int startIndex = 0;
        int endIndex = notification.length() - 1;
        boolean startFound = false;
        // Scans forward to the first character above ' ', then backward from the end to the last
        // one. For "  hi " startIndex stops at 2 and endIndex at 3, giving "hi". An all-whitespace
        // text leaves startIndex one past endIndex, so the text sent is empty.
        while (startIndex <= endIndex) {
            int index = !startFound ? startIndex : endIndex;
            boolean isWhitespace = Intrinsics.compare(notification.charAt(index), 32) <= 0;
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    ++startIndex;
                }
            } else {
                if (!isWhitespace) {
                    break;
                }
                --endIndex;
            }
        }
        // The trimmed text goes out as the text part with a fixed access_level of "0". The image
        // part is added only when a file is given and is always declared as image/png.
        com.koushikdutta.ion.builder.Builders.Any.M requestForm = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).head(this.level.buildJsonUrl("notifications/crublish")).setMultipartParameter("text", notification.subSequence(startIndex, endIndex + 1).toString()).setMultipartParameter("access_level", "0");
        if (image != null) {
            requestForm.setMultipartFile("image", "image/png", image);
        }

        requestForm.asString().withResponse().setCallback(new ResultCallback(this.level) {
            @Override
            protected void onFailure(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkNotNullParameter(result, "result");
                // The response body is not read; any success is reported as true.
                callback.onSuccess(true);
            }
        });
    }

    public final void setPublished(Boolean published, final LoadCallback<AppNotificationList> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        User user = this.sessionStore.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }

        // Lists notifications filtered by the is_published query, which is sent as "true" or
        // "false".
        com.koushikdutta.ion.builder.RequestBuilder request = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).get(this.level.buildJsonUrl("notifications"));
        // This runs after the user check, so a missing user still gives onFailure(null) even when
        // published is null. Otherwise a null published throws here.
        Intrinsics.checkNotNull(published);
        ((com.koushikdutta.ion.builder.Builders.Any.B) request.addQuery("is_published", String.valueOf(published.booleanValue()))).asString().withResponse().setCallback(new PublishedCallback(this, callback, this.level));
    }

    public final void publishNotification(String id, final LoadCallback<Boolean> callback) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User user = this.sessionStore.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }

        // For id "abc" the path is notifications/abc/publish, and the id is also sent as a
        // multipart id parameter.
        String path = String.format("notifications/%s/publish", Arrays.copyOf(new Object[]{id}, 1));
        com.koushikdutta.ion.builder.Builders.Any.M request = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).head(this.level.buildJsonUrl(path)).setMultipartParameter("id", id);
        request.asString().withResponse().setCallback(new ResultCallback(this.level) {
            @Override
            protected void onFailure(int code, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkNotNullParameter(result, "result");
                callback.onSuccess(true);
            }
        });
    }
}
