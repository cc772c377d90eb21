/*
 * Shows the jobs in one job stage as a card list and offers a job report button to users named in
 * the job reports. onCreate parses the stage from the job_state argument, builds a JobStateFeature
 * data source for that stage and reads the stored JobConfig and the feature's JobsConfig, so it
 * must run before loadData, refresh or setupRecycler. loadData sets the report button's visibility
 * from login state, then either loads jobs before building the list (offline transitions on) or
 * builds the list straight away. refresh fetches the stage's jobs remotely, toggles the
 * empty-state view and calls loadData again when the list differs, which rebuilds the adapter
 * around the new jobs.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.lists.GenericPagingListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.JobList;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JobConfig;
import io.aida.plato.models.JobStage;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.NotificationTemplate;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.User;
import io.aida.plato.models.NotificationTemplateList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.JobStateFeature;
import io.aida.plato.repository2.JobsFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.data.loader.BaseCategoryRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class WorkforceJobsFragment extends StarterFragment {
    /**
     * Id-to-view cache filled by findView and emptied by clearCache.
     */
    private HashMap viewCache;
    private String featureId;
    /**
     * Read from the JobsFeature repository in onCreate; the report button handlers and
     * setupRecycler require it to be non-null.
     */
    private JobConfig jobConfiguration;
    /**
     * Starts empty, so setupRecycler has a list when offline transitions are off; it is replaced
     * by setJobs after an offline load or a changed remote fetch.
     */
    private JobList jobs = new JobList();
    private LinearLayoutManager layoutManager;
    /**
     * Rebuilt on every setupRecycler call, so each loadData after a changed fetch gets a new
     * adapter around the current jobs.
     */
    private WorkerJobCardAdapter adapter;
    /**
     * Built from the feature config in onCreate; a missing feature gives all defaults.
     */
    private JobsConfig config;
    /**
     * Data source for the one stage named in job_state; it serves the remote refresh, the offline
     * load and the paging listener.
     */
    private JobStateFeature dataSource;

    @Override
    protected void initViews2() {
        this.loadData();
    }

    @Override
    public void onContentShown() {
        // Redraws the visible rows, then starts a remote refresh whose completion needs no
        // follow-up.
        RecyclerViews.notifyVisibleItemsChanged(this.adapter, this.layoutManager);
        this.refresh(new EmptyCallback());
    }

    @Override
    public void refresh(final ComponentEvent callback) {
        BaseCategoryRepository dataSource = this.dataSource;
        Intrinsics.checkNotNull(dataSource);
        dataSource.fetchRemote(new LoadCallback<JobList>() {
            @Override
            public void onSuccess(JobList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // The callback is completed on both success and failure, and before the view
                // check, so the caller hears back even when the view is gone.
                if (callback != null) {
                    callback.onComplete();
                }

                if (WorkforceJobsFragment.this.isViewReady()) {
                    // The empty-state container is shown or hidden from the fetched list alone,
                    // even when that list equals the current one.
                    if (data.isEmpty()) {
                        RelativeLayout noDataContainer = (RelativeLayout) WorkforceJobsFragment.this.findView(ResourceIds.no_data_container);
                        Intrinsics.checkNotNull(noDataContainer);
                        noDataContainer.setVisibility(View.VISIBLE);
                    } else {
                        RelativeLayout noDataContainer = (RelativeLayout) WorkforceJobsFragment.this.findView(ResourceIds.no_data_container);
                        Intrinsics.checkNotNull(noDataContainer);
                        noDataContainer.setVisibility(View.GONE);
                    }

                    // Only a list that differs from the stored one is kept; it triggers loadData,
                    // which rebuilds the adapter and rechecks the report button.
                    if (!Intrinsics.areEqual(WorkforceJobsFragment.access$getJobs(WorkforceJobsFragment.this), data)) {
                        WorkforceJobsFragment.setJobs(WorkforceJobsFragment.this, data);
                        WorkforceJobsFragment.updateList(WorkforceJobsFragment.this);
                    }

                }
            }

            @Override
            public void onFailure(List<String> errors) {
                if (callback != null) {
                    callback.onComplete();
                }

            }
        });
    }

    @Override
    public void initData() {
        this.getSubscriptions().register(this, this.getThemer());
        Button showReportsButton = (Button) this.findView(ResourceIds.show_reports_btn);
        Intrinsics.checkNotNull(showReportsButton);
        showReportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The get(0) below requires at least one template for the current user; the button
                // is made visible only when jobReports.hasUser reports that user.
                User currentUser = WorkforceJobsFragment.getController(WorkforceJobsFragment.this).getCurrentUser();
                JobConfig jobConfiguration = WorkforceJobsFragment.access$getJobConfiguration(WorkforceJobsFragment.this);
                Intrinsics.checkNotNull(jobConfiguration);
                NotificationTemplateList jobReports = jobConfiguration.getJobReports();
                Intrinsics.checkNotNull(currentUser);
                Object first = jobReports.filterForUser(currentUser).get(0);
                Intrinsics.checkNotNullExpressionValue(first, "jobConfiguration!!.jobRe\u2026forUser(currentUser!!)[0]");
                JsonModel current = (NotificationTemplate) first;
                Intent intent = new Intent(WorkforceJobsFragment.this.getActivity(), JobReportModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putLevel(WorkforceJobsFragment.getFragmentLevel(WorkforceJobsFragment.this));
                builder.put("feature_id", WorkforceJobsFragment.access$getFeatureId(WorkforceJobsFragment.this));
                // The template goes to the report activity as its JSON string under job_report,
                // along with the level and feature_id.
                builder.put("job_report", current.toString());
                builder.build();
                WorkforceJobsFragment.this.requireActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void initViews() {
    }

    @Override
    public void refresh() {
        ColorTheme themer = this.getThemer();
        View rootView = this.requireView();
        Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
        themer.styleGradientCard(rootView);
        ColorTheme buttonThemer = this.getThemer();
        Button[] buttons = new Button[1];
        Button showReportsButton = (Button) this.findView(ResourceIds.show_reports_btn);
        Intrinsics.checkNotNull(showReportsButton);
        buttons[0] = showReportsButton;
        List buttonList = Arrays.asList(buttons);
        Intrinsics.checkNotNullExpressionValue(buttonList, "Arrays.asList(show_reports_btn!!)");
        buttonThemer.styleButtonsPlain(buttonList);
        ColorTheme cardThemer = this.getThemer();
        View cardView = this.requireView();
        Intrinsics.checkNotNullExpressionValue(cardView, "requireView()");
        TextView[] textViews = new TextView[1];
        TextView noDataMessage = (TextView) this.findView(ResourceIds.no_data_message);
        Intrinsics.checkNotNull(noDataMessage);
        textViews[0] = noDataMessage;
        List textViewList = Arrays.asList(textViews);
        Intrinsics.checkNotNullExpressionValue(textViewList, "Arrays.asList(no_data_message!!)");
        cardThemer.styleCardWithText(cardView, textViewList, new ArrayList<>());
        ImageView noDataImage = (ImageView) this.findView(ResourceIds.no_data_image);
        Intrinsics.checkNotNull(noDataImage);
        // The no-data image is tinted with the theme's subtitle colour so it follows the current
        // theme.
        noDataImage.setImageBitmap(ImageUtils.getTintedBitmap(this.requireActivity(), R.drawable.workforce_nodata, this.getThemer().subtitleColor()));
        Button reportsButton = (Button) this.findView(ResourceIds.show_reports_btn);
        Intrinsics.checkNotNull(reportsButton);
        reportsButton.setText(this.getLocaliser().translate("job.labels.view_reports"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry feature_id and job_state; a missing job_state fails its null check
        // before anything is built.
        Bundle extras = this.getArguments();
        Intrinsics.checkNotNull(extras);
        this.featureId = extras.getString("feature_id");
        JsonParser parser = JsonParser.INSTANCE;
        String jobState = extras.getString("job_state");
        Intrinsics.checkNotNull(jobState);
        Intrinsics.checkNotNullExpressionValue(jobState, "extras.getString(\"job_state\")!!");
        // job_state holds a JSON object for the stage, and only its id is used here, to scope the
        // data source.
        JSONObject stageJson = parser.parseObject(jobState);
        JobStage stage = new JobStage(stageJson);
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = this.featureId;
        Intrinsics.checkNotNull(featureId);
        Level level = this.getLevel();
        String stageId = stage.getId();
        this.dataSource = new JobStateFeature(activity, featureId, level, stageId);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        FragmentActivity jobsActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(jobsActivity, "requireActivity()");
        String jobsFeatureId = this.featureId;
        Intrinsics.checkNotNull(jobsFeatureId);
        Level jobsLevel = this.getLevel();
        // The config is taken straight from the repository here, not through a callback, so it is
        // set as soon as onCreate returns.
        this.jobConfiguration = new JobsFeature(jobsActivity, jobsFeatureId, jobsLevel).getFromRepository();
        FragmentActivity organisationActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(organisationActivity, "requireActivity()");
        Level organisationLevel = this.getLevel();
        PlatoApp app = new OrganisationRepository(organisationActivity, organisationLevel).getCurrentOrganisation();
        String configFeatureId = this.featureId;
        Intrinsics.checkNotNull(configFeatureId);
        Feature feature = app.getFeature(configFeatureId);
        // A feature missing from the organisation gives a null config, which JobsConfig turns into
        // defaults, with offline transitions off.
        JsonAccessor featureConfig = feature != null ? feature.getFeatureConfig() : null;
        this.config = new JobsConfig(featureConfig);
    }

    // Looks up views by id and caches the results until clearCache() is called.
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Ids are boxed to Integer keys; a cached null counts as a miss, so a view that was not
        // found is looked up again on the next call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            // Before the view exists or after it is destroyed, null is returned and nothing is
            // cached.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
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
        // Cached views belong to the destroyed hierarchy, so they are cleared to force fresh
        // lookups in the next view.
        this.clearCache();
    }

    private final void loadData() {
        // The report button is visible only for a logged-in user named in the config's job
        // reports, and hidden otherwise and for logged-out users.
        LoginGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void run() {
                User currentUser = WorkforceJobsFragment.getController(WorkforceJobsFragment.this).getCurrentUser();
                JobConfig jobConfiguration = WorkforceJobsFragment.access$getJobConfiguration(WorkforceJobsFragment.this);
                Intrinsics.checkNotNull(jobConfiguration);
                NotificationTemplateList jobReports = jobConfiguration.getJobReports();
                Intrinsics.checkNotNull(currentUser);
                if (jobReports.hasUser(currentUser)) {
                    Button showReportsButton = (Button) WorkforceJobsFragment.this.findView(ResourceIds.show_reports_btn);
                    Intrinsics.checkNotNull(showReportsButton);
                    showReportsButton.setVisibility(View.VISIBLE);
                } else {
                    Button showReportsButton = (Button) WorkforceJobsFragment.this.findView(ResourceIds.show_reports_btn);
                    Intrinsics.checkNotNull(showReportsButton);
                    showReportsButton.setVisibility(View.GONE);
                }
            }
        }, new Action() {
            @Override
            public final void run() {
                Button showReportsButton = (Button) WorkforceJobsFragment.this.findView(ResourceIds.show_reports_btn);
                Intrinsics.checkNotNull(showReportsButton);
                showReportsButton.setVisibility(View.GONE);
            }
        });
        JobsConfig config = this.config;
        Intrinsics.checkNotNull(config);
        // With offline transitions on, the list is built only after jobs load from the data
        // source; otherwise the recycler is built at once around the current jobs, which start
        // empty, and progress fades out immediately.
        if (config.offlineTransitions()) {
            BaseCategoryRepository dataSource = this.dataSource;
            Intrinsics.checkNotNull(dataSource);
            dataSource.loadAsync(new FragmentCallback<JobList>(this) {
                @Override
                protected void onResult(boolean fromRemote, JobList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // Jobs are stored before setupList so the new adapter is built around this
                    // result.
                    WorkforceJobsFragment.setJobs(WorkforceJobsFragment.this, data);
                    WorkforceJobsFragment.setupList(WorkforceJobsFragment.this);
                    WorkforceJobsFragment.refresh(WorkforceJobsFragment.this);
                }
            });
        } else {
            this.setupRecycler();
            this.fadeOutProgress();
        }
    }

    private final void setupRecycler() {
        Map map = MapsKt.emptyMap();
        // The paging listener is built over the stage data source and the layout manager, then
        // passed into the adapter.
        GenericPagingListener pagingController = new GenericPagingListener<>(this.dataSource, this.getView(), this.layoutManager, true, "", map);
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        JobList jobs = this.jobs;
        Level level = this.getLevel();
        String featureId = this.featureId;
        Intrinsics.checkNotNull(featureId);
        JobConfig jobConfiguration = this.jobConfiguration;
        Intrinsics.checkNotNull(jobConfiguration);
        View rootView = this.requireView();
        Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
        // A new adapter is created on each call and holds the jobs list current at that moment.
        this.adapter = new WorkerJobCardAdapter(activity, jobs, level, featureId,
                                         jobConfiguration, pagingController, rootView);
        RecyclerView recyclerView = (RecyclerView) this.findView(ResourceIds.list);
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(this.layoutManager);
        // Declares that changes to the adapter's content do not change the RecyclerView's own
        // size.
        recyclerView.setHasFixedSize(true);
        WorkerJobCardAdapter adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        recyclerView.setAdapter(this.wrapAdapter(adapter));
    }

    @Override
    protected void onContentReady() {
        LinearLayout loadingContainer = (LinearLayout) this.findView(ResourceIds.loading_container);
        Intrinsics.checkNotNull(loadingContainer);
        // Hides the loading container and sets the localised empty-list message; change animations
        // on the list are turned off, so the visible-item updates from onContentShown redraw
        // without them.
        loadingContainer.setVisibility(View.GONE);
        TextView noDataMessage = (TextView) this.findView(ResourceIds.no_data_message);
        Intrinsics.checkNotNull(noDataMessage);
        noDataMessage.setText(this.getLocaliser().translate("global.labels.no_jobs"));
        RecyclerViews.disableChangeAnimations((RecyclerView) this.findView(
                                                  ResourceIds.list));
    }

    /**
     * Static helpers for the anonymous classes: field readers and writers, getController returning
     * the user service, refresh only fading out progress, setupList building the recycler and
     * updateList rerunning loadData.
     */
    public static final String access$getFeatureId(WorkforceJobsFragment fragment) {
        return fragment.featureId;
    }

    public static final JobConfig access$getJobConfiguration(WorkforceJobsFragment fragment) {
        return fragment.jobConfiguration;
    }

    public static final JobList access$getJobs(WorkforceJobsFragment fragment) {
        return fragment.jobs;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jobs;
    }

    public static final UserApi getController(WorkforceJobsFragment fragment) {
        return fragment.getUserService();
    }

    public static final Level getFragmentLevel(WorkforceJobsFragment fragment) {
        return fragment.getLevel();
    }

    public static final void refresh(WorkforceJobsFragment fragment) {
        fragment.fadeOutProgress();
    }

    public static final void setJobs(WorkforceJobsFragment fragment, JobList jobs) {
        fragment.jobs = jobs;
    }

    public static final void setupList(WorkforceJobsFragment fragment) {
        fragment.setupRecycler();
    }

    public static final void updateList(WorkforceJobsFragment fragment) {
        fragment.loadData();
    }
}
