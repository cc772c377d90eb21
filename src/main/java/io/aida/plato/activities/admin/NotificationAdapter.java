package io.aida.plato.activities.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.components.lists.TimelineItemViewHolder;
import io.aida.plato.models.AppNotification;
import io.aida.plato.models.AppNotificationList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.NotificationRepository;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists notifications as adaptive cards. Unless the adapter is read-only, a card's status action
 * publishes that notification and then reports back through the callback.
 */
public final class NotificationAdapter extends RecyclerView.Adapter<TimelineItemViewHolder<AppNotification>> {

    private final Context context;
    private final AppNotificationList notifications;
    private final boolean readOnly;
    private final Level level;
    private final NotificationAdapter.ApplyCallback callback;
    private final LayoutInflater inflater;
    private final ColorTheme cardHelper;
    private final NotificationRepository notificationRepository;
    private LocalizedStringProvider labels;

    public NotificationAdapter(Context context, AppNotificationList notifications, boolean readOnly,
                               Level level, NotificationAdapter.ApplyCallback callback) {
        this.context = context;
        this.notifications = notifications;
        this.readOnly = readOnly;
        this.level = level;
        this.callback = callback;
        // Inflater, theme, repository and labels are built once per adapter from the same context
        // and level, and every row shares them.
        this.inflater = LayoutInflater.from(context);
        this.cardHelper = new ColorTheme(this.context, this.level);
        this.notificationRepository = new NotificationRepository(this.context, this.level);
        this.labels = new LocalizedStringProvider(this.context, this.level);
    }

    public interface ApplyCallback {
        void apply();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    protected final LocalizedStringProvider getLabels() {
        return labels;
    }

    @Override
    public void onBindViewHolder(TimelineItemViewHolder<AppNotification> viewHolder, int position) {
        // position comes from RecyclerView and must stay below notifications.size(), so the list
        // should change only together with a notify call.
        AppNotification notification = notifications.get(position);
        // Holders are recycled, so clear what the previously bound item left before binding this
        // one.
        viewHolder.reset();
        viewHolder.bind(position, notification);
    }

    @Override
    public TimelineItemViewHolder<AppNotification> onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.adaptive_card, parent, false);

        TimelineItemViewHolder<AppNotification> timelineItemViewHolder =
                new TimelineItemViewHolder<>(itemView, this.level, this.context, this.cardHelper, false, false,
                        true, true, true, null,
                        null, new ArrayList<>());

        // Read-only adapters attach no status callback, so their cards can never start a publish.
        if (!readOnly) {
            timelineItemViewHolder.setStatusCallback(new LoadCallback<AppNotification>() {
                @Override
                public void onSuccess(AppNotification notification) {
                    // Only the notification's id is sent for publishing; the rest of the bound
                    // item is not used.
                    notificationRepository.publishNotification(notification.getId(), new LoadCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                            // Runs only after the repository reports success. The owner is told
                            // first, then the outcome message is shown.
                            callback.apply();
                            ToastUtils.showErrorToast(context,
                                    getLabels().getString("admin.message.noti_success"));
                        }

                        @Override
                        public void onFailure(List<String> errors) {
                            ToastUtils.showInfoToast(context,
                                    getLabels().getString("admin.message.noti_failed"));
                        }
                    });
                }

                @Override
                public void onFailure(List<String> errors) {

                }
            });
        }

        return timelineItemViewHolder;
    }
}
