/*
 * Shows the signed-in customer's jobs for one feature in a list and offers buttons to request a
 * new job or view reports. onCreate builds both repositories and seeds the job configuration, and
 * initViews2 then calls onContentShown when logged in. onContentShown fetches the configuration
 * and the job list in parallel; each callback stores its result and calls buildJobsList.
 * buildJobsList rebuilds the adapter and sets which list, empty-state and button views are
 * visible. The anonymous callbacks reach the fragment's private state through the static
 * accessors, and views are looked up through findCachedView, whose cache is emptied when the view
 * is destroyed.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.activities.workforce.reports.CustomerReportSelectionModalActivity;
import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity;
import io.aida.plato.components.lists.GenericPagingListener;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Category;
import io.aida.plato.models.DatedItemList;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Job;
import io.aida.plato.models.JobConfig;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.NotificationTemplate;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.StateTransition;
import io.aida.plato.models.User;
import io.aida.plato.models.NotificationTemplateList;
import io.aida.plato.app.R;
import io.aida.plato.repository2.CustomerJobRepository;
import io.aida.plato.repository2.JobsFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

public final class CustomerWorkforceFragment extends StarterFragment {
    /**
     * Supplies the jobs for both the initial fetch and the paging listener built in buildJobsList.
     */
    private CustomerJobRepository jobsController;
    /**
     * Fetches the job configuration remotely in onContentShown; onCreate also uses it to seed
     * jobConfiguration.
     */
    private JobsFeature jobRepository;
    private JobCardAdapter jobsAdapter;
    private LinearLayoutManager layoutManager;
    private String featureId;
    /**
     * Starts as a configuration over an empty JSON object, so calls made before onCreate replaces
     * it find no categories, states or reports.
     */
    private JobConfig jobConfiguration = new JobConfig(new JSONObject());
    /**
     * Starts empty, so a list built before the first fetch returns shows the no-data container.
     */
    private DatedItemList jobs = new DatedItemList();
    /**
     * True until the new job editor has been opened automatically once for a webhook transition.
     */
    private boolean initialLoad = true;
    /**
     * Maps view ids to views found under the current root view; created lazily by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Static accessors through which the anonymous Action, listener and callback classes below
     * read and write this fragment's private fields and call its private methods.
     */
    public static final CustomerJobRepository getJobsController(CustomerWorkforceFragment fragment) {
        return fragment.jobsController;
    }

    public static final String getFeatureId(CustomerWorkforceFragment fragment) {
        return fragment.featureId;
    }

    public static final boolean isInitialLoad(CustomerWorkforceFragment fragment) {
        return fragment.initialLoad;
    }

    public static final JobConfig getJobConfiguration(CustomerWorkforceFragment fragment) {
        return fragment.jobConfiguration;
    }

    public static final DatedItemList getJobs(CustomerWorkforceFragment fragment) {
        return fragment.jobs;
    }

    public static final Level getSession(CustomerWorkforceFragment fragment) {
        return fragment.getLevel();
    }

    public static final UserApi getJobStateStore(CustomerWorkforceFragment fragment) {
        return fragment.getUserService();
    }

    public static final void openNewJobEditor(CustomerWorkforceFragment fragment) {
        fragment.launchNewJobEditor();
    }

    /**
     * Despite its name, this only calls fadeOutProgress.
     */
    public static final void refreshCurrentState(CustomerWorkforceFragment fragment) {
        fragment.fadeOutProgress();
    }

    public static final void refreshJobsList(CustomerWorkforceFragment fragment) {
        fragment.buildJobsList();
    }

    public static final void setInitialLoad(CustomerWorkforceFragment fragment, boolean initialLoad) {
        fragment.initialLoad = initialLoad;
    }

    public static final void setJobConfiguration(CustomerWorkforceFragment fragment, JobConfig jobConfiguration) {
        fragment.jobConfiguration = jobConfiguration;
    }

    public static final void setJobs(CustomerWorkforceFragment fragment, DatedItemList jobs) {
        fragment.jobs = jobs;
    }

    /**
     * Only runs for a logged-in user, through LoginGuard.requireLogin. It needs at least one job
     * category and a new-job transition on jobConfiguration; the checkNotNull on the transition
     * throws when there is none.
     */
    private final void launchNewJobEditor() {
        LoginGuard.requireLogin(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void run() {
                // With no categories it shows an info toast and opens nothing.
                if (!CustomerWorkforceFragment.getJobConfiguration(CustomerWorkforceFragment.this).getJobCategories().isEmpty()) {
                    // Only the first category is used. With categories [A, B], the draft job's
                    // job_category is A.
                    Object first = CustomerWorkforceFragment.getJobConfiguration(CustomerWorkforceFragment.this).getJobCategories().get(0);
                    Intrinsics.checkNotNullExpressionValue(first, "jobConfiguration.jobCategories.get(0)");
                    Category category = (Category) first;
                    // Builds the draft job JSON from two keys, job_category and job_state, both
                    // parsed back from the string forms of the category and the new job state.
                    JsonBuilder jsonBuilder = new JsonBuilder();
                    jsonBuilder.put("job_category", JsonParser.INSTANCE.parseObject(category.toString()));
                    jsonBuilder.put("job_state", JsonParser.INSTANCE.parseObject(String.valueOf(
                            CustomerWorkforceFragment.getJobConfiguration(CustomerWorkforceFragment.this).getJobStates().getNewJobState())));
                    JSONObject jobJson = jsonBuilder.build();
                    Job job = new Job(jobJson);
                    FragmentActivity activity = CustomerWorkforceFragment.this.getActivity();
                    Intent intent = new Intent(activity, EditAdditionalJobFieldsActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.withLevel(CustomerWorkforceFragment.getSession(CustomerWorkforceFragment.this));
                    FragmentActivity requiredActivity = CustomerWorkforceFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(requiredActivity, "requireActivity()");
                    Level level = CustomerWorkforceFragment.getSession(CustomerWorkforceFragment.this);
                    // The title comes from the current organisation's feature with this id and is
                    // null when that feature is not found.
                    PlatoApp organisation = new OrganisationRepository(requiredActivity, level).getCurrentOrganisation();
                    String featureId = CustomerWorkforceFragment.getFeatureId(CustomerWorkforceFragment.this);
                    Intrinsics.checkNotNull(featureId);
                    Feature feature = organisation.getFeature(featureId);
                    String title;
                    if (feature != null) {
                        title = feature.getName();
                    } else {
                        title = null;
                    }

                    intentBuilder.putString("title", title);
                    intentBuilder.putString("feature_id", CustomerWorkforceFragment.getFeatureId(CustomerWorkforceFragment.this));
                    intentBuilder.putString("job", job.toString());
                    // Marks the editor as opened from the customer side.
                    intentBuilder.putBoolean("is_customer", true);
                    // The same new-job transition is read twice: once passed whole as a string,
                    // once for its select-workforce-store flag.
                    StateTransition transition = CustomerWorkforceFragment.getJobConfiguration(CustomerWorkforceFragment.this).getJobStates().getNewJobTransition();
                    Intrinsics.checkNotNull(transition);
                    intentBuilder.putString("job_transition", transition.toString());
                    transition = CustomerWorkforceFragment.getJobConfiguration(CustomerWorkforceFragment.this).getJobStates().getNewJobTransition();
                    Intrinsics.checkNotNull(transition);
                    intentBuilder.putBoolean("select_store", transition.isSelectWorkforceStore());
                    intentBuilder.build();
                    CustomerWorkforceFragment.this.requireActivity().startActivity(intent);
                } else {
                    ToastUtils.showInfoToast(CustomerWorkforceFragment.this.getActivity(), "Not job category present");
                }
            }
        });
    }

    /**
     * Rebuilds the job list from the current jobs and jobConfiguration; it is called after every
     * successful or failed fetch. It must run after initViews has created the layout manager and
     * while a view exists, because requireActivity and requireView throw otherwise.
     */
    private final void buildJobsList() {
        // The reports button is shown only to a logged-in user whom the configuration's job
        // reports list includes; for anyone else, or when not logged in, it is hidden.
        LoginGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void run() {
                User currentUser = CustomerWorkforceFragment.getJobStateStore(CustomerWorkforceFragment.this).getCurrentUser();
                NotificationTemplateList reports = CustomerWorkforceFragment.getJobConfiguration(CustomerWorkforceFragment.this).getJobReports();
                // The current user must be non-null here; checkNotNull throws otherwise.
                Intrinsics.checkNotNull(currentUser);
                Button reportsButton;
                if (reports.hasUser(currentUser)) {
                    reportsButton = (Button) CustomerWorkforceFragment.this.findCachedView(ResourceIds.show_reports_btn);
                    Intrinsics.checkNotNull(reportsButton);
                    reportsButton.setVisibility(View.VISIBLE);
                } else {
                    reportsButton = (Button) CustomerWorkforceFragment.this.findCachedView(ResourceIds.show_reports_btn);
                    Intrinsics.checkNotNull(reportsButton);
                    reportsButton.setVisibility(View.GONE);
                }

            }
        }, new Action() {
            @Override
            public final void run() {
                Button reportsButton = (Button) CustomerWorkforceFragment.this.findCachedView(ResourceIds.show_reports_btn);
                Intrinsics.checkNotNull(reportsButton);
                reportsButton.setVisibility(View.GONE);
            }
        });
        CustomerJobRepository controller = this.jobsController;
        View view = this.getView();
        LinearLayoutManager manager = this.layoutManager;
        Map extraParams = MapsKt.emptyMap();
        // Pages through jobsController using the current view and layout manager, with the boolean
        // false, an empty string and no extra parameters.
        GenericPagingListener pagingListener = new GenericPagingListener<>(controller, view, manager, false, "", extraParams);
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        DatedItemList jobs = this.jobs;
        Level level = this.getLevel();
        String featureId = this.featureId;
        Intrinsics.checkNotNull(featureId);
        JobConfig config = this.jobConfiguration;
        View rootView = this.requireView();
        Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
        // The adapter is replaced on each rebuild, while the layout manager created in initViews is
        // reused.
        this.jobsAdapter = new JobCardAdapter(activity, jobs, level, featureId, config, pagingListener, rootView);
        RecyclerView list = (RecyclerView) this.findCachedView(ResourceIds.list);
        Intrinsics.checkNotNull(list);
        list.setLayoutManager(this.layoutManager);
        list = (RecyclerView) this.findCachedView(ResourceIds.list);
        Intrinsics.checkNotNull(list);
        list.setHasFixedSize(true);
        list = (RecyclerView) this.findCachedView(ResourceIds.list);
        Intrinsics.checkNotNull(list);
        JobCardAdapter adapter = this.jobsAdapter;
        Intrinsics.checkNotNull(adapter);
        // The adapter is wrapped by the inherited wrapAdapter before being attached.
        list.setAdapter(this.wrapAdapter(adapter));
        // Exactly one of the no-data container and the list is visible: an empty jobs list shows
        // the container and hides the list.
        if (this.jobs.isEmpty()) {
            RelativeLayout noDataContainer = (RelativeLayout) this.findCachedView(ResourceIds.no_data_container);
            Intrinsics.checkNotNull(noDataContainer);
            noDataContainer.setVisibility(View.VISIBLE);
            RecyclerView jobsList = (RecyclerView) this.findCachedView(ResourceIds.list);
            Intrinsics.checkNotNull(jobsList);
            jobsList.setVisibility(View.GONE);
        } else {
            RelativeLayout noDataContainer = (RelativeLayout) this.findCachedView(ResourceIds.no_data_container);
            Intrinsics.checkNotNull(noDataContainer);
            noDataContainer.setVisibility(View.GONE);
            RecyclerView jobsList = (RecyclerView) this.findCachedView(ResourceIds.list);
            Intrinsics.checkNotNull(jobsList);
            jobsList.setVisibility(View.VISIBLE);
        }

        // The request button and the automatic editor opening are handled only for a logged-in
        // user; when logged out, the button keeps whatever visibility it already had.
        LoginGuard.ifLoggedIn(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void run() {
                StateTransition transition = CustomerWorkforceFragment.getJobConfiguration(CustomerWorkforceFragment.this).getJobStates().getNewJobTransition();
                FragmentActivity activity = CustomerWorkforceFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                Level level = CustomerWorkforceFragment.getSession(CustomerWorkforceFragment.this);
                PlatoApp organisation = new OrganisationRepository(activity, level).getCurrentOrganisation();
                String featureId = CustomerWorkforceFragment.getFeatureId(CustomerWorkforceFragment.this);
                Intrinsics.checkNotNull(featureId);
                Feature feature = organisation.getFeature(featureId);
                JsonAccessor featureConfig;
                if (feature != null) {
                    featureConfig = feature.getFeatureConfig();
                } else {
                    // A missing feature gives JobsConfig a null configuration.
                    featureConfig = null;
                }

                boolean canCreateJob = new JobsConfig(featureConfig).canCreateJob();
                Button requestButton;
                // The button shows only when there is a new-job transition and the feature
                // configuration allows creating jobs; its label is the transition's title.
                if (transition != null && canCreateJob) {
                    requestButton = (Button) CustomerWorkforceFragment.this.findCachedView(ResourceIds.request_new_job);
                    Intrinsics.checkNotNull(requestButton);
                    requestButton.setVisibility(View.VISIBLE);
                    requestButton = (Button) CustomerWorkforceFragment.this.findCachedView(ResourceIds.request_new_job);
                    Intrinsics.checkNotNull(requestButton);
                    requestButton.setText(transition.getTitle());
                } else {
                    requestButton = (Button) CustomerWorkforceFragment.this.findCachedView(ResourceIds.request_new_job);
                    Intrinsics.checkNotNull(requestButton);
                    requestButton.setVisibility(View.GONE);
                }

                // Open the new job editor once, on the first load, for webhook transitions
                if (transition != null && transition.isWebhook() && CustomerWorkforceFragment.isInitialLoad(CustomerWorkforceFragment.this)) {
                    CustomerWorkforceFragment.openNewJobEditor(CustomerWorkforceFragment.this);
                    // Clearing the flag keeps later rebuilds, for example the second of the two
                    // fetch callbacks, from opening the editor again.
                    CustomerWorkforceFragment.setInitialLoad(CustomerWorkforceFragment.this, false);
                }

            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_workforce;
    }

    @Override
    protected void initViews2() {
        LoginGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), new Action() {
            @Override
            public final void run() {
                CustomerWorkforceFragment.this.onContentShown();
            }
        }, new Action() {
            @Override
            public final void run() {
                CustomerWorkforceFragment.refreshCurrentState(CustomerWorkforceFragment.this);
            }
        });
    }

    @Override
    public void onContentShown() {
        // Asks the current adapter, if any, to redraw its visible rows before new data arrives.
        RecyclerViews.notifyVisibleItemsChanged(this.jobsAdapter, this.layoutManager);
        RelativeLayout loadingContainer = (RelativeLayout) this.findCachedView(ResourceIds.jobs_loading_container);
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }

        BaseRemoteRepository repository = this.jobRepository;
        Intrinsics.checkNotNull(repository);
        // On success the configuration is replaced, and the list rebuilt, only when the view is
        // ready and the new configuration is not equal to the stored one. On failure only the
        // loading container is hidden.
        repository.fetchRemote(new LoadCallback<JobConfig>() {
            @Override
            public void onFailure(List<String> errors) {
                RelativeLayout loadingContainer = (RelativeLayout) CustomerWorkforceFragment.this.findCachedView(ResourceIds.jobs_loading_container);
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.GONE);
                }

            }

            @Override
            public void onSuccess(JobConfig data) {
                Intrinsics.checkNotNullParameter(data, "data");
                RelativeLayout loadingContainer = (RelativeLayout) CustomerWorkforceFragment.this.findCachedView(ResourceIds.jobs_loading_container);
                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.GONE);
                }

                if (CustomerWorkforceFragment.this.isViewReady() && !Intrinsics.areEqual(CustomerWorkforceFragment.getJobConfiguration(CustomerWorkforceFragment.this), data)) {
                    CustomerWorkforceFragment.setJobConfiguration(CustomerWorkforceFragment.this, data);
                    CustomerWorkforceFragment.refreshJobsList(CustomerWorkforceFragment.this);
                }

            }
        });
        // The job fetch runs only when the view is ready and the user is logged in. Its callbacks
        // check isViewReady again because the view may be gone by the time they run.
        if (this.isViewReady()) {
            LoginGuard.ifLoggedIn(this.getActivity(), this.getLevel(), new Action() {
                @Override
                public final void run() {
                    CustomerJobRepository controller = CustomerWorkforceFragment.getJobsController(CustomerWorkforceFragment.this);
                    Intrinsics.checkNotNull(controller);
                    // Both range arguments are empty strings.
                    controller.fetchJobsInRange("", "", new LoadCallback<DatedItemList>() {
                        @Override
                        public void onSuccess(DatedItemList data) {
                            Intrinsics.checkNotNullParameter(data, "data");
                            if (CustomerWorkforceFragment.this.isViewReady()) {
                                // The jobs are replaced only when they differ, but the list is
                                // rebuilt and the progress faded either way.
                                if (!Intrinsics.areEqual(CustomerWorkforceFragment.getJobs(CustomerWorkforceFragment.this), data)) {
                                    CustomerWorkforceFragment.setJobs(CustomerWorkforceFragment.this, data);
                                }

                                CustomerWorkforceFragment.refreshJobsList(CustomerWorkforceFragment.this);
                                CustomerWorkforceFragment.refreshCurrentState(CustomerWorkforceFragment.this);
                            }

                        }

                        @Override
                        public void onFailure(List<String> errors) {
                            if (CustomerWorkforceFragment.this.isViewReady()) {
                                CustomerWorkforceFragment.refreshJobsList(CustomerWorkforceFragment.this);
                                CustomerWorkforceFragment.refreshCurrentState(CustomerWorkforceFragment.this);
                                // fetchJobsInRange always fails with null errors, so a fixed message is shown.
                                ToastUtils.showInfoToast(CustomerWorkforceFragment.this.getActivity(), CustomerWorkforceFragment.this.getLocaliser().translate("connection.message.error"));
                            }
                        }
                    });
                }
            });
        }

    }

    @Override
    public void initData() {
        Button reportsButton = (Button) this.findCachedView(ResourceIds.show_reports_btn);
        Intrinsics.checkNotNull(reportsButton);
        reportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                User currentUser = CustomerWorkforceFragment.getJobStateStore(CustomerWorkforceFragment.this).getCurrentUser();
                NotificationTemplateList reports = CustomerWorkforceFragment.getJobConfiguration(CustomerWorkforceFragment.this).getJobReports();
                Intrinsics.checkNotNull(currentUser);
                NotificationTemplateList jobReports = reports.filterForUser(currentUser);
                Intent intent;
                // Exactly one report opens that report directly in JobReportModalActivity. Zero or
                // several, for example three, open CustomerReportSelectionModalActivity, which is
                // given only the level and feature id.
                if (jobReports.size() == 1) {
                    Object first = jobReports.get(0);
                    Intrinsics.checkNotNullExpressionValue(first, "jobReports[0]");
                    NotificationTemplate report = (NotificationTemplate) first;
                    intent = new Intent(CustomerWorkforceFragment.this.getActivity(), JobReportModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.withLevel(CustomerWorkforceFragment.getSession(CustomerWorkforceFragment.this));
                    intentBuilder.putString("feature_id", CustomerWorkforceFragment.getFeatureId(CustomerWorkforceFragment.this));
                    intentBuilder.putString("job_report", report.toString());
                    intentBuilder.build();
                    CustomerWorkforceFragment.this.requireActivity().startActivity(intent);
                } else {
                    intent = new Intent(CustomerWorkforceFragment.this.getActivity(), CustomerReportSelectionModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.withLevel(CustomerWorkforceFragment.getSession(CustomerWorkforceFragment.this));
                    intentBuilder.putString("feature_id", CustomerWorkforceFragment.getFeatureId(CustomerWorkforceFragment.this));
                    intentBuilder.build();
                    CustomerWorkforceFragment.this.requireActivity().startActivity(intent);
                }

            }
        });
        ((Button) this.findCachedView(ResourceIds.request_new_job)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CustomerWorkforceFragment.openNewJobEditor(CustomerWorkforceFragment.this);
            }
        });
    }

    @Override
    public void initViews() {
        // Change animations are turned off on the list, and a new layout manager is made for this
        // view.
        RecyclerViews.disableChangeAnimations((RecyclerView) this.findCachedView(ResourceIds.list));
        this.layoutManager = new LinearLayoutManager(this.getActivity());
    }

    @Override
    public void refresh() {
        ColorTheme themer = this.getThemer();
        View view = this.requireView();
        Intrinsics.checkNotNullExpressionValue(view, "requireView()");
        TextView noDataMessage = (TextView) this.findCachedView(ResourceIds.no_data_message);
        Intrinsics.checkNotNull(noDataMessage);
        List textViews = Arrays.asList(noDataMessage);
        Intrinsics.checkNotNullExpressionValue(textViews, "Arrays.asList(no_data_message!!)");
        List otherViews = new ArrayList<>();
        themer.styleCardWithText(view, textViews, otherViews);
        themer = this.getThemer();
        Button requestNewJob = (Button) this.findCachedView(ResourceIds.request_new_job);
        Button showReports = (Button) this.findCachedView(ResourceIds.show_reports_btn);
        List buttons = Arrays.asList(requestNewJob, showReports);
        Intrinsics.checkNotNullExpressionValue(buttons, "Arrays.asList<Button>(re…ew_job, show_reports_btn)");
        themer.styleButtonsPlain(buttons);
        themer = this.getThemer();
        RelativeLayout loadingContainer = (RelativeLayout) this.findCachedView(ResourceIds.jobs_loading_container);
        Intrinsics.checkNotNullExpressionValue(loadingContainer, "jobs_loading_container");
        themer.applyPrimaryCard(loadingContainer);
        MaterialProgressBar progressBar = (MaterialProgressBar) this.findCachedView(ResourceIds.data_fetch_indicator);
        Intrinsics.checkNotNull(progressBar);
        // The progress bar is tinted with the accent colour at half alpha, 0.5.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ImageUtils.withAlpha(this.getThemer().accentColor(), 0.5F)));
        ImageView noDataImage = (ImageView) this.findCachedView(ResourceIds.no_data_image);
        Intrinsics.checkNotNull(noDataImage);
        // The no-data image is the workforce_nodata drawable tinted with the subtitle colour.
        noDataImage.setImageBitmap(ImageUtils.tintedBitmap(this.requireActivity(), R.drawable.workforce_nodata, this.getThemer().subtitleColor()));
        TextView messageView = (TextView) this.findCachedView(ResourceIds.no_data_message);
        Intrinsics.checkNotNull(messageView);
        messageView.setText(this.getLocaliser().translate("global.labels.no_jobs"));
        Button reportsButton = (Button) this.findCachedView(ResourceIds.show_reports_btn);
        Intrinsics.checkNotNull(reportsButton);
        reportsButton.setText(this.getLocaliser().translate("job.labels.view_reports"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        this.featureId = arguments.getString("feature_id");
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = this.featureId;
        Intrinsics.checkNotNull(featureId);
        Level level = this.getLevel();
        this.jobsController = new CustomerJobRepository(activity, featureId, level);
        activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        featureId = this.featureId;
        Intrinsics.checkNotNull(featureId);
        level = this.getLevel();
        this.jobRepository = new JobsFeature(activity, featureId, level);
        JobsFeature repository = this.jobRepository;
        Intrinsics.checkNotNull(repository);
        // Seeds jobConfiguration from getFromRepository, so buildJobsList has a configuration
        // before the remote fetch in onContentShown returns.
        this.jobConfiguration = repository.getFromRepository();
        // Made again in initViews for each new view; this one serves calls before the view exists.
        this.layoutManager = new LinearLayoutManager(this.getActivity());
    }

    /**
     * Returns null while the fragment has no view. A found view is stored under its id. A null
     * lookup result is also stored, but because null counts as a miss, that id is looked up again
     * on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
