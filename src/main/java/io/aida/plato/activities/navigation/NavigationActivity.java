/*
 * Base activity that refreshes the current level's data each time it resumes: organisation and
 * notifications, analytics, push registration and the rating prompt. onCreate builds the
 * organisation repository and the sync tracker, which syncData uses, so onCreate has to run before
 * onResume. syncData and syncAnalytics each run at most once a minute, using per-level timestamps
 * kept through CurrentUser. A fetched organisation that differs from the current one either posts
 * an EventBus event and stops, or is stored, followed by a media download and the subclass's
 * loadContent.
 */
package io.aida.plato.activities.navigation;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.CurrentUser;
import io.aida.plato.activities.splash.ActivityLevelHolder;
import io.aida.plato.activities.splash.LevelHolder;
import io.aida.plato.activities.splash.MediaDownloadTask;
import io.aida.plato.components.fcm.RegistrationIntentService;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeedPostList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.UnreadStatus;
import io.aida.plato.models.User;
import io.aida.plato.repository2.ItemSyncManager;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.NotificationsFeature;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.SyncTracker;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.repository2.UserNotificationsFeature;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.base.OrganisationActivity;
import io.aida.plato.ui.profile.ProfileIncompleteEvent;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.json.JsonBuilder;
import io.sentry.Sentry;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public abstract class NavigationActivity extends OrganisationActivity {

    /**
     * Set in onCreate from getLevel().createDatabase(this) and null before that, so syncData fails
     * if it is called earlier.
     */
    public OrganisationRepository levelObjectService;
    private SyncTracker syncTracker;


    /**
     * Builds a NotificationsFeature repository for this feature and level and passes it a JSON
     * object with "unread" set to true through parseJson. It then posts a NotificationReadEvent
     * carrying the feature id for listeners on the default EventBus.
     */
    private void markNotificationRead(Feature feature) {
        BaseRemoteRepository<UnreadStatus> notificationService = new NotificationsFeature(this, feature.getId(), getLevel());
        String json = new JsonBuilder().add("unread", Boolean.TRUE).build().toString();
        notificationService.parseJson(json);
        EventBus.getDefault().post(new NotificationReadEvent(feature.getId()));
    }

    private void syncMyNotifications() {
        // Nothing is fetched when the organisation has no feature of type "MyNotifications".
        final Feature feature = getOrganisation().getFeatureByType("MyNotifications");
        if (feature != null) {
            final BaseRemoteRepository<FeedPostList> service = new UserNotificationsFeature(this, feature.getId(), getLevel());
            // The stored list is read before the remote fetch so the fetched list can be compared
            // with it.
            final FeedPostList previous = service.getFromRepository();

            service.fetchRemote(new LoadCallback<FeedPostList>() {
                @Override
                public void onSuccess(FeedPostList list) {
                    // Objects.equals treats a null previous as different from any non-null list,
                    // so the first fetch after an empty store marks the feature.
                    if (!Objects.equals(previous, list)) {
                        markNotificationRead(feature);
                    }
                }

                @Override
                public void onFailure(List<String> errors) {

                }
            });
        }
    }

    public final OrganisationRepository getLevelObjectService() {
        return this.levelObjectService;
    }

    public final void startRegistration() {
        // The registration work is enqueued only while CurrentUser reports that no push token is
        // registered for this context.
        if (!CurrentUser.INSTANCE.isPushTokenRegistered(this)) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            RegistrationIntentService.enqueueWork(this, intent);
        }
    }

    public final void syncAnalytics() {
        // A stored value of 0 means no sync yet, which skips the time check. Otherwise a gap under
        // 60000 ms returns early: a last sync at t and a call at t+30000 is skipped, while a call
        // at t+61000 proceeds.
        long lastSync = CurrentUser.INSTANCE.getLastAnalyticsSync(this, getLevel());
        if (lastSync != 0) {
            if (new Date().getTime() - lastSync < 1000 * 60) {
                Log.d("TTNA", "less than a minute since last analytics sync");
                return;
            }
        }
        // The timestamp is written before the analytics flag is checked, so a run with analytics
        // disabled still starts a new one-minute window.
        CurrentUser.INSTANCE.setLastAnalyticsSync(this, getLevel(), new Date().getTime());
        if (this.getOrganisation().getAppConfig().isAnalyticsEnabled()) {
            ItemSyncManager syncManager = new ItemSyncManager(this, getLevel());
            syncManager.syncAll();
        }
    }

    public final void syncData() {
        // This throttle works like the analytics one but uses its own per-level timestamp.
        long lastSync = CurrentUser.INSTANCE.getLastSync(this, getLevel());
        if (lastSync != 0) {
            if (new Date().getTime() - lastSync < 1000 * 60) {
                Log.d("TTNA", "less than a minute since last sync");
                return;
            }
        }
        // The time is recorded before any fetch starts, so a fetch that fails still blocks another
        // attempt for a minute.
        CurrentUser.INSTANCE.setLastSync(this, getLevel(), new Date().getTime());
        syncMyNotifications();
        this.levelObjectService.fetchOrganisation(new LoadCallback<PlatoApp>() {
            @Override
            public void onSuccess(PlatoApp organisation) {
                // An organisation equal to the current one causes no further work.
                if (!organisation.equals(getOrganisation())) {
                    // The checks run in order, and each one that matches posts its event and
                    // returns before setOrganisation. The first posts a LevelHolder when
                    // isVersionSupported(28) returns true.
                    if (organisation.isVersionSupported(28)) {
                        EventBus.getDefault().post(new LevelHolder(getLevel()));
                        return;
                    }

                    // This posts an ActivityLevelHolder when the organisation has extra languages
                    // but not the language saved for this level.
                    if (organisation.hasAdditionalLanguages() && !organisation.hasLanguage(CurrentUser.INSTANCE.getSavedLanguage(NavigationActivity.this, getLevel()))) {
                        EventBus.getDefault().post(new ActivityLevelHolder(getLevel()));
                        return;
                    }
                    // The profile checks run only when a user is stored for the level. Either
                    // missing extra fields or missing required fields posts a
                    // ProfileIncompleteEvent.
                    if (CurrentUser.INSTANCE.loadUser(NavigationActivity.this, getLevel()) != null) {
                        UserApi authService = new UserApi(NavigationActivity.this, getLevel());
                        User user = authService.getCurrentUser();

                        if (organisation.hasAdditionalUserFields() && !user.hasFilledAdditionalFields(organisation.getAllFields())) {
                            EventBus.getDefault().post(new ProfileIncompleteEvent(getLevel()));
                            return;
                        }
                        if (organisation.hasDefaultUserFields() && !user.hasMandatoryFields(organisation.getRequiredUserFields())) {
                            EventBus.getDefault().post(new ProfileIncompleteEvent(getLevel()));
                            return;
                        }
                    }

                    // The new organisation is stored before the media download, so loadContent
                    // sees it.
                    setOrganisation(organisation);
                    MediaDownloadTask task = new MediaDownloadTask(NavigationActivity.this, getLevel(), new LoadCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            onResult((Boolean) result);
                        }

                        @Override
                        public void onFailure(List errors) {

                        }


                        // This runs from the task's success callback. If loadContent throws, the
                        // exception goes to Sentry, and the home activity for this level is
                        // started in place of this one.
                        public void onResult(boolean downloadFailed) {
                            try {
                                loadContent();
                            } catch (Exception e) {
                                Sentry.capture(e);
                                Intent intent = new Intent(NavigationActivity.this,
                                        AppConfig.INSTANCE.homeActivityFor(NavigationActivity.this, getLevel()));
                                IntentBuilder builder = new IntentBuilder(intent);
                                builder.withLevel(getLevel());
                                builder.build();
                                startActivity(intent);
                                finish();
                            }
                        }

                    });
                    task.execute(0);
                }
            }

            @Override
            public void onFailure(List<String> errors) {

            }
        });

        // Tracking starts right after the fetches are issued, without waiting for their callbacks.
        this.syncTracker.startTracking(this, getLevel());
    }

    /**
     * Subclasses build their screen content here. After a resume, it runs only once a changed
     * organisation's media task reports success.
     */
    protected abstract void loadContent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.levelObjectService = getLevel().createDatabase(this);
        syncTracker = new SyncTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume first refreshes data and analytics (both throttled), then push registration,
        // then the rating prompt.
        syncData();
        syncAnalytics();
        startRegistration();
        promptRatingIfDue();
    }

    /**
     * The rating state uses the default level rather than the current one. The method does nothing
     * once the user has rated or declined, and it waits 48 hours (172800000 ms) after the last
     * prompt. With a prompt count over 4 it prompts right away; otherwise it waits until the app
     * was first installed more than 3 days ago.
     */
    public final void promptRatingIfDue() {
        if (!CurrentUser.INSTANCE.hasRatedApp(this, AppConfig.INSTANCE.getDefaultLevel()) &&
                !CurrentUser.INSTANCE.hasDeclinedRating(this, AppConfig.INSTANCE.getDefaultLevel())) {
            long lastPrompt = CurrentUser.INSTANCE.getLastRatingPrompt(this, AppConfig.INSTANCE.getDefaultLevel());
            if (lastPrompt != 0) {
                if (new Date().getTime() - lastPrompt < 1000 * 60 * 60 * 48) {
                    Log.d("TTNA", "less than 2 days since last delay");
                    return;
                }
            }

            if (CurrentUser.INSTANCE.getRatingPromptCount(this, AppConfig.INSTANCE.getDefaultLevel()) > 4) {
                EventBus.getDefault().post(new RatingPromptEvent());
            } else {

                SafeExecutor.runSafely(new Action() {
                    @Override
                    public final void run() {
                        try {
                            long firstInstall = NavigationActivity.this.getPackageManager()
                                    .getPackageInfo(NavigationActivity.this.getPackageName(), 0).firstInstallTime;

                            // 60 * 60 * 1000 * 24 * 3 = 259200000 ms, which fits in an int before
                            // it is compared with the long difference.
                            if (new Date().getTime() - firstInstall > 60 * 60 * 1000 * 24 * 3) {
                                EventBus.getDefault().post(new RatingPromptEvent());
                            } else {
                                Log.d("TTNA", "less than 3 days since app install");
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            // The checked exception is rethrown unchecked so it can leave
                            // Action.run inside SafeExecutor.runSafely.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
