/*
 * Lists the job reports the current user may open for one feature. onCreate reads feature_id from
 * the arguments and loads the JobConfig through JobsFeature.getFromRepository. initViews finds the
 * RecyclerView, and initViews2 then filters the config's reports for the user and shows them
 * through a JobReportsAdapter wrapped by wrapAdapter. setUpList therefore needs both onCreate and
 * initViews to have run first.
 */
package io.aida.plato.activities.workforce.reports;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.activities.workforce.reports.excel.JobReportsAdapter;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.JobConfig;
import io.aida.plato.models.User;
import io.aida.plato.models.NotificationTemplateList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.JobsFeature;

import java.util.HashMap;
import java.util.Objects;

public final class JobReportSelectionFragment extends StarterFragment {
    private String featureId;
    private JobsFeature reportLoader;
    private JobConfig jobModel;
    private RecyclerView recyclerView;
    private JobReportsAdapter excelAdapter;
    private HashMap findViewCache;

    private void setUpList() {
        // If there is no current user, Objects.requireNonNull below throws NullPointerException
        // instead of listing reports.
        User user = getUserService().getCurrentUser();

        // Only the reports visible to the current user are listed
        NotificationTemplateList userReports = jobModel.getJobReports().filterForUser(Objects.requireNonNull(user));

        FragmentActivity activity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        // The adapter receives the filtered list, the level and the featureId read in onCreate; a
        // missing feature_id argument has already failed in onCreate.
        excelAdapter = new JobReportsAdapter(requireActivity(), getLevel(), Objects.requireNonNull(featureId), userReports, getThemer());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wrapAdapter(excelAdapter));
    }

    @Override
    protected void initViews2() {
        setUpList();
        // The progress indicator is faded out only after the list adapter is attached.
        fadeOutProgress();
    }

    @Override
    public void initViews() {
        recyclerView = ((RecyclerView) requireView().findViewById(R.id.list));
    }

    @Override
    public void refresh() {
        // Theming is reapplied on every refresh by styling the root view as a gradient card.
        getThemer().styleGradientCard(requireView());
    }

    @Override
    public void onContentShown() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle arguments = getArguments();
        featureId = arguments.getString("feature_id");
        // requireNonNull makes a missing feature_id argument fail here with NullPointerException
        // rather than later in setUpList.
        reportLoader = new JobsFeature(requireActivity(), Objects.requireNonNull(featureId), getLevel());
        jobModel = reportLoader.getFromRepository();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.job_reports_selection;
    }

    @Override
    public void clearCache() {
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
