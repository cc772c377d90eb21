/*
 * First-run splash screen that loads organisation data and media while showing progress, and
 * offers a retry button on failure. onCreate reads the "reload" extra and wires the retry button;
 * onResume calls startDownload each time the screen resumes. When reload is false and the
 * repository reports an empty store, a stored organisation for which isVersionSupported(28) is
 * true only posts OrganisationReadyEvent. Otherwise that branch fires a fetch whose outcome is
 * ignored and starts the media download at once. When reload is true or the store is not empty,
 * the media download starts only after a successful fetch. Any failure shows the retry state, and
 * a completed media download routes to the image rotation step.
 */
package io.aida.plato.activities.splash;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.aida.plato.CurrentUser;
import io.aida.plato.base.BaseActivity;
import io.aida.plato.components.fcm.FcmHelper;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public final class FirstTimeDownloadActivity extends BaseActivity {
    private HashMap viewCache;
    private boolean reload;
    private MediaDownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        Bundle extras = getIntent().getExtras();
        // Defaults to false when the extra is absent.
        this.reload = extras.getBoolean("reload", false);
        this.setContentView(R.layout.first_time_download);
        this.initViews();
        // Runs after setContentView because it looks up the progress bar and retry button.
        this.setupRetryButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The download starts on every resume, including a return from the background, not only on
        // first creation.
        this.startDownload();
    }

    /**
     * Replaces the progress bar with the retry button and fills the message and button text from
     * the localiser's keys.
     */
    private final void showRetryState() {
        TextView message = (TextView) this
                .findCachedView(ResourceIds.message);
        message.setText(this.getLocaliser().getString("firsttimedownload.labels.retry"));
        Button retry = (Button)this.findCachedView(ResourceIds.retry);
        retry.setText(this.getLocaliser().getString("firsttimedownload.action.retry"));
        ProgressBar progress = (ProgressBar)this
                .findCachedView(ResourceIds.progress);
        // View.INVISIBLE hides the view but keeps its space in the layout.
        progress.setVisibility(View.INVISIBLE);
        // Served from the view cache filled by the lookup above.
        retry = (Button)this.findCachedView(ResourceIds.retry);
        retry.setVisibility(View.VISIBLE);
    }

    private void initViews() {
    }

    private final void startDownload() {
        String userId = CurrentUser.INSTANCE.getUserId(this);
        // FCM registration is attempted only when a user id is present.
        if (StringUtils.isPresent(userId)) {
            FcmHelper.register(this, this.getLevel(), userId);
        }

        // Resets the screen to its loading state: info message, retry hidden, progress shown.
        TextView message = (TextView) findCachedView(ResourceIds.message);
        message.setText(getLocaliser().getString("firsttimedownload.message.info"));
        Button retry = (Button) findCachedView(ResourceIds.retry);
        retry.setVisibility(View.INVISIBLE);
        ProgressBar progress = (ProgressBar) findCachedView(ResourceIds.progress);
        progress.setVisibility(View.VISIBLE);

        OrganisationRepository fetchRepo = getLevel().createDatabase(this);
        if(!reload && fetchRepo.isStoreEmpty()) {
            PlatoApp organisation = fetchRepo.getCurrentOrganisation();
            // Stored organisation already at version 28: announce it and skip the download
            if (organisation.isVersionSupported(28)) {
                de.greenrobot.event.EventBus.getDefault().post(new OrganisationReadyEvent(getLevel()));
                return;
            }
            organisation.isFeatureEnabled(28);
            // The fetch's outcome is ignored, and the media download below starts without waiting
            // for it.
            fetchRepo.fetchOrganisation(new NoOpDownloadCallback());
            // onSuccess casts the result to Boolean, and onResult navigates whether it is true or
            // false.
            downloadTask = new MediaDownloadTask(this, this.getLevel(), new LoadCallback() {
                @Override
                public void onFailure(List reason) {
                    showRetryState();
                }

                @Override
                public void onSuccess(Object result) {
                    onResult(((Boolean) result).booleanValue());
                }

                public void onResult(boolean result) {
                    navigateAfterDownload();
                }
            });
            downloadTask.execute(0);
        } else {
            // Here the media download is chained: it starts only after the organisation fetch
            // succeeds, and a failure of either step shows retry.
            fetchRepo.fetchOrganisation(new LoadCallback<PlatoApp>() {
                @Override
                public void onFailure(List<String> reason) {
                    showRetryState();
                }

                @Override
                public void onSuccess(PlatoApp data) {
                    // The qualified this is needed because this code runs inside the anonymous
                    // callback.
                    downloadTask = new MediaDownloadTask(FirstTimeDownloadActivity.this, getLevel(), new LoadCallback() {
                        @Override
                        public void onFailure(List reason) {
                            showRetryState();
                        }

                        @Override
                        public void onSuccess(Object result) {
                            onResult(((Boolean) result).booleanValue());
                        }

                        public void onResult(boolean result) {
                            navigateAfterDownload();
                        }
                    });
                    downloadTask.execute(0);
                }
            });
        }
    }

    /**
     * Both progress and retry start hidden until startDownload runs on resume; the retry click
     * simply reruns startDownload.
     */
    private final void setupRetryButton() {
        ProgressBar progress = (ProgressBar)this
                .findCachedView(ResourceIds.progress);
        progress.setVisibility(View.INVISIBLE);
        Button retry = (Button)this.findCachedView(ResourceIds.retry);
        retry.setVisibility(View.INVISIBLE);
        ((Button)this.findCachedView(ResourceIds.retry))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        FirstTimeDownloadActivity.this.startDownload();
                    }
                });
    }

    /**
     * Routes to the image rotation step; this activity itself is not finished here.
     */
    private final void navigateAfterDownload() {
        SplashRouter router = SplashRouter.INSTANCE;
        router.navigate(router.getStepImageRotation(), this, this.getLevel());
    }

    /**
     * Caches views by id for the activity's lifetime; a lookup that finds nothing is stored as
     * null but is searched again next call, because null is treated as a miss.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
