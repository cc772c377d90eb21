/*
 * Hosts a single job report in a modal. onCreate copies the launching Intent's extras, builds a
 * JobReportFragment carrying the level, feature_id, job_report and job_report_id, and places it in
 * fragment_container. Each onResume calls loadContent on that fragment, which relies on the field
 * set in onCreate. The action button is hidden, onAction marks the modal ready, and dismissal
 * finishes with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce.reports.basic;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class JobReportModalActivity extends ModalActivity {

    private StarterFragment jobFragment;

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // The override must come after finish() to replace this activity's closing transition.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final Intent intent = getIntent();
        setExtras(intent.getExtras());

        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transation = manager.beginTransaction();

        StarterFragment fragment = createJobFragment();
        jobFragment = fragment;
        transation.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, jobFragment);
        transation.commit();

        hideActionButton();
    }


    private StarterFragment createJobFragment() {

        StarterFragment fragment = new JobReportFragment();
        final Bundle bundle = new Bundle();
        ArgumentsHelper.putLevel(bundle, getLevel());
        bundle.putString("feature_id", getExtras().getString("feature_id"));
        // getString yields null for a missing extra, so either job_report or job_report_id may be
        // absent. The fragment prefers a valid job_report JSON and otherwise looks the report up
        // by id.
        bundle.putString("job_report", getExtras().getString("job_report"));
        bundle.putString("job_report_id", getExtras().getString("job_report_id"));
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        jobFragment.loadContent();
    }

    @Override
    public void refresh() {

    }

    @Override
    protected String getModalTitle() {
        return "Report";
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    public void initData() {

    }
}
