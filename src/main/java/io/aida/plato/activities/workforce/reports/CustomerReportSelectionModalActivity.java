/*
 * Hosts the report picker in a modal. onCreate copies the launching Intent's extras, builds a
 * JobReportSelectionFragment carrying the level and feature_id, and places it in
 * fragment_container. Each onResume asks that fragment to load its content, so the fragment field
 * set in onCreate must exist before the first resume, which the activity lifecycle ensures. The
 * action button is hidden, onAction marks the modal ready, and dismissal finishes with a fade-in
 * and top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce.reports;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class CustomerReportSelectionModalActivity extends ModalActivity {

    private StarterFragment selectionFragment;

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // The transition override has to follow finish() so that it applies to this activity's
        // closing animation.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final Intent intent = getIntent();
        // Extras are stored before the fragment is built because createSelectionFragment reads
        // feature_id from them.
        setExtras(intent.getExtras());

        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transation = manager.beginTransaction();

        StarterFragment fragment = createSelectionFragment();
        selectionFragment = fragment;
        transation.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, selectionFragment);
        transation.commit();

        hideActionButton();
    }


    private StarterFragment createSelectionFragment() {

        StarterFragment fragment = new JobReportSelectionFragment();
        final Bundle bundle = new Bundle();
        ArgumentsHelper.putLevel(bundle, getLevel());
        bundle.putString("feature_id", getExtras().getString("feature_id"));
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        selectionFragment.loadContent();
    }

    @Override
    public void refresh() {

    }

    @Override
    protected String getModalTitle() {
        return "Select Report";
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    public void initData() {

    }
}
