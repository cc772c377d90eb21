/*
 * Hosts one of two job screens for a feature and swaps between them as the job configuration
 * changes. onCreate reads feature_id from the arguments, looks up the Feature in the current
 * organisation and builds a JobsFeature loader, so it must run before initViews2 and
 * onContentShown, which both use that loader. loadFragment loads the JobConfig, stores it and puts
 * the fragment chosen by getChildFragment into fragment_container. onContentShown refetches the
 * config and reruns loadFragment only when the result differs from the stored one. The chosen
 * child depends on login state and JobConfig.isWorker, and showingList records which kind is
 * currently held.
 */
package io.aida.plato.activities.workforce;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.fragments.FeatureScreenFactory;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JobConfig;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.JobsFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import io.sentry.Sentry;
import kotlin.jvm.internal.Intrinsics;

public final class WorkforceFragment2 extends StarterFragment {
    private HashMap viewCache;
    private String featureId;
    /**
     * The Feature found by featureId in onCreate; getChildFragment requires it to be non-null when
     * it builds either child.
     */
    private Feature config;
    private JobsFeature loader;
    /**
     * Starts from an empty JSON object so isWorker and the equality check in onContentShown have a
     * value before the first load finishes.
     */
    private JobConfig jobConfiguration = new JobConfig(new JSONObject());
    /**
     * Null until getChildFragment first runs; after that it is only reassigned by
     * getChildFragment.
     */
    private StarterFragment childFragment;
    /**
     * True while childFragment is the list fragment built for a logged-in non-worker; the
     * logged-out path in getChildFragment builds a list fragment without setting it.
     */
    private boolean showingList;

    @Override
    protected void initViews2() {
        this.loadFragment();
    }

    @Override
    public void onContentShown() {
        BaseRemoteRepository loader = this.loader;
        Intrinsics.checkNotNull(loader);
        // The remote fetch runs on every showing; a failure is ignored and the current child stays
        // in place.
        loader.fetchRemote(new LoadCallback<JobConfig>() {
            @Override
            public void onSuccess(JobConfig data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // Skips the reload when the view is gone or the fetched config equals the stored
                // one, so an unchanged config does not rebuild anything.
                if (WorkforceFragment2.this.isViewReady() && !Intrinsics.areEqual(WorkforceFragment2.access$getJobConfiguration(WorkforceFragment2.this), data)) {
                    WorkforceFragment2.setJobConfiguration(WorkforceFragment2.this, data);
                    // Reruns loadFragment, whose replace transaction gets a new child only when
                    // getChildFragment decides the worker state now needs the other kind;
                    // otherwise it gets the instance already held.
                    WorkforceFragment2.updateFragment(WorkforceFragment2.this);
                }
            }

            @Override
            public void onFailure(List<String> errors) {
            }
        });
        // The existing child reloads its own content whether or not the remote fetch later changes
        // the config.
        StarterFragment childFragment = this.childFragment;
        if (childFragment != null) {
            Intrinsics.checkNotNull(childFragment);
            childFragment.loadContent();
        }
    }

    @Override
    public void refresh(ComponentEvent callback) {
        // Refresh only repeats the remote check and the child reload; the passed event is not
        // used.
        this.onContentShown();
    }

    // Picks the overview fragment for workers with access and the list fragment otherwise.
    public final StarterFragment getChildFragment() {
        // Once a child exists, a logged-in user's child is rebuilt only when its kind disagrees
        // with isWorker; otherwise, and for a logged-out user, the same instance is returned,
        // which loadFragment relies on when it calls this method twice in a row.
        if (this.childFragment != null) {
            CurrentUser access = CurrentUser.INSTANCE;
            FragmentActivity activity = this.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            if (access.isLoggedIn(activity, this.getLevel())) {
                // Example: a worker currently shown the list (showingList true) gets a new
                // workforce fragment and showingList becomes false, so a second call falls through
                // both branches.
                if (this.jobConfiguration.isWorker() && this.showingList) {
                    FeatureScreenFactory factory = FeatureScreenFactory.INSTANCE;
                    Level level = this.getLevel();
                    Feature config = this.config;
                    Intrinsics.checkNotNull(config);
                    this.childFragment = factory.createWorkforceFragment(level, config);
                    this.showingList = false;
                } else if (!this.jobConfiguration.isWorker() && !this.showingList) {
                    FeatureScreenFactory factory = FeatureScreenFactory.INSTANCE;
                    Level level = this.getLevel();
                    Feature config = this.config;
                    Intrinsics.checkNotNull(config);
                    this.childFragment = factory.createWorkforceListFragment(level, config);
                    this.showingList = true;
                }
            }
            StarterFragment childFragment = this.childFragment;
            Intrinsics.checkNotNull(childFragment);
            return childFragment;
        }

        CurrentUser access = CurrentUser.INSTANCE;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // On the first call a logged-in user gets the kind that matches isWorker, and showingList
        // is set to match.
        if (access.isLoggedIn(activity, this.getLevel())) {
            if (this.jobConfiguration.isWorker()) {
                FeatureScreenFactory factory = FeatureScreenFactory.INSTANCE;
                Level level = this.getLevel();
                Feature config = this.config;
                Intrinsics.checkNotNull(config);
                this.childFragment = factory.createWorkforceFragment(level, config);
                this.showingList = false;
            } else {
                FeatureScreenFactory factory = FeatureScreenFactory.INSTANCE;
                Level level = this.getLevel();
                Feature config = this.config;
                Intrinsics.checkNotNull(config);
                this.childFragment = factory.createWorkforceListFragment(level, config);
                this.showingList = true;
            }
        } else {
            FeatureScreenFactory factory = FeatureScreenFactory.INSTANCE;
            Level level = this.getLevel();
            Feature config = this.config;
            Intrinsics.checkNotNull(config);
            this.childFragment = factory.createWorkforceListFragment(level, config);
        }

        StarterFragment childFragment = this.childFragment;
        Intrinsics.checkNotNull(childFragment);
        return childFragment;
    }

    @Override
    public void initViews() {
        ColorTheme themer = this.getThemer();
        View rootView = this.requireView();
        Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
        themer.styleGradientCard(rootView);
    }

    @Override
    public void initData() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        // Arguments must be present and carry feature_id; if either is missing, a null check below
        // throws before config or loader exist.
        Intrinsics.checkNotNull(extras);
        this.featureId = extras.getString("feature_id");
        Level level = this.getLevel();
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Looks up the current organisation through the level's database; a null Feature is not
        // checked here and would only fail at getChildFragment's null check.
        PlatoApp app = level.createDatabase(activity).getCurrentOrganisation();
        String featureId = this.featureId;
        Intrinsics.checkNotNull(featureId);
        this.config = app.getFeature(featureId);
        FragmentActivity loaderActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(loaderActivity, "requireActivity()");
        String loaderFeatureId = this.featureId;
        Intrinsics.checkNotNull(loaderFeatureId);
        Level loaderLevel = this.getLevel();
        this.loader = new JobsFeature(loaderActivity, loaderFeatureId, loaderLevel);
    }

    @Override
    public void clearCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    private final void loadFragment() {
        BaseRemoteRepository loader = this.loader;
        Intrinsics.checkNotNull(loader);
        // The result handler ignores fromRemote and treats every result the same way.
        loader.loadAsync(new FragmentCallback<JobConfig>(this) {
            @Override
            public void onResult(boolean fromRemote, JobConfig data) {
                Intrinsics.checkNotNullParameter(data, "data");

                try {
                    // The config is stored before getChildFragment runs, because that method
                    // chooses the child from it.
                    WorkforceFragment2.setJobConfiguration(WorkforceFragment2.this, data);
                    FragmentManager manager = WorkforceFragment2.this.getChildFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(manager, "childFragmentManager");
                    FragmentTransaction transaction = manager.beginTransaction();
                    Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
                    // This getChildFragment call settles the child, and the call on the line after
                    // returns the same instance, so loadContent runs on the fragment just
                    // attached.
                    transaction.replace(R.id.fragment_container, WorkforceFragment2.this.getChildFragment());
                    transaction.commit();
                    WorkforceFragment2.this.getChildFragment().loadContent();
                    WorkforceFragment2.refresh(WorkforceFragment2.this);
                } catch (IllegalStateException e) {
                    Sentry.capture(e);
                }

            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.workforce;
    }

    /**
     * Static helpers used by the anonymous callbacks to read and write fragment state; refresh
     * here only fades out progress, and updateFragment reruns loadFragment.
     */
    public static final JobConfig access$getJobConfiguration(WorkforceFragment2 fragment) {
        return fragment.jobConfiguration;
    }

    public static final void refresh(WorkforceFragment2 fragment) {
        fragment.fadeOutProgress();
    }

    public static final void updateFragment(WorkforceFragment2 fragment) {
        fragment.loadFragment();
    }

    public static final void setJobConfiguration(WorkforceFragment2 fragment, JobConfig jobConfiguration) {
        fragment.jobConfiguration = jobConfiguration;
    }
}
