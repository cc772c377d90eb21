/*
 * Each time the screen resumes, loadNotifications asks the repository for the unpublished
 * notifications and, on success, installs a new NotificationAdapter built from the returned list.
 * The adapter's ApplyCallback runs loadNotifications again, so a published card drops out on the
 * next result. A failed load shows one localised error toast and leaves whatever adapter was
 * already set. onCreate creates the repository and the list before the first onResume can use
 * them.
 */
package io.aida.plato.activities.admin;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.activities.timeline.SendNotificationActivity;
import io.aida.plato.models.AppNotificationList;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.NotificationRepository;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import java.util.List;

/**
 * Admin screen for announcements: lists the unpublished notifications, each of which can be
 * published from its card, and the action button writes a new one. The list reloads on every
 * resume and after each publish.
 */
public final class AdminNotificationsModalActivity extends ModalActivity {

    /**
     * Both fields are set in onCreate and read by every load.
     */
    private RecyclerView list;
    private NotificationRepository notificationRepository;

    private void loadNotifications() {
        // Each success replaces the adapter instead of updating it, so the list always mirrors the
        // latest server result.
        notificationRepository.setPublished(false, new LoadCallback<AppNotificationList>() {
            @Override
            public void onSuccess(AppNotificationList notifications) {
                list.setAdapter(new NotificationAdapter(AdminNotificationsModalActivity.this, notifications, false,
                        getLevel(), new NotificationAdapter.ApplyCallback() {
                    @Override
                    public void apply() {
                        // Reloading after a publish drops the published notification from this
                        // unpublished-only list.
                        loadNotifications();
                    }
                }));
            }

            @Override
            public void onFailure(List<String> errors) {
                // The error strings are not shown; the user sees only the generic
                // global.message.error text.
                ToastUtils.showInfoToast(AdminNotificationsModalActivity.this,
                        getLocaliser().getString("global.message.error"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationRepository = new NotificationRepository(this, getLevel());
        list = findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means a notification written in
        // SendNotificationActivity shows up on return.
        loadNotifications();
    }

    /**
     * Opens the screen for writing a new announcement.
     */
    @Override
    protected void onAction() {
        Intent intent = new Intent(this, SendNotificationActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        // The level goes with the intent so the writing screen works on the same level as this
        // list.
        builder.withLevel(getLevel());
        builder.build();
        startActivity(intent);
        markReady();
    }

    @Override
    protected int getActionIconResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.drawable.plus_black;
    }

    @Override
    protected void dismiss() {
        // The custom pair of animations replaces the default close transition, so it must come
        // after finish.
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.features_list;
    }

    @Override
    protected String getModalTitle() {
        return "Notifications";
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void refresh() {
    }
}
