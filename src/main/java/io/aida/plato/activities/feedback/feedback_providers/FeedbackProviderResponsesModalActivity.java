/*
 * Hosts FeedbackCycleProvidersFragment in a modal screen. onCreate builds the fragment with the
 * level and the feature, cycle and provider strings copied from the launching intent, and places
 * it in the fragment container. onResume then asks the fragment to load its content, and dismiss
 * closes the screen with a top-to-bottom exit animation.
 */
package io.aida.plato.activities.feedback.feedback_providers;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class FeedbackProviderResponsesModalActivity extends ModalActivity {

    private StarterFragment fragment;

    /**
     * These argument keys match the ones the fragment reads in onCreate. Leaving any of the three
     * strings out makes that fragment fail there with a NullPointerException.
     */
    private final StarterFragment createFragment() {
        FeedbackCycleProvidersFragment fragment = new FeedbackCycleProvidersFragment();
        Bundle args = new Bundle();
        // Add the level
        ArgumentsHelper.putLevel(args, getLevel());
        // Pass the feature and feedback details
        args.putString("feature_id", getExtras().getString("feature_id"));
        args.putString("feedback_cycle", getExtras().getString("feedback_cycle"));
        args.putString("feedback_provider", getExtras().getString("feedback_provider"));

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected String getModalTitle() {
        return "";
    }

    @Override
    protected void dismiss() {
        finish();
        // Set right after finish so that the closing transition uses these animations instead of
        // the default ones.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        this.fragment = this.createFragment();

        ft.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        ft.commit();

        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Relies on onCreate having already set fragment. loadContent is triggered on every
        // resume, not only the first.
        fragment.loadContent();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void refresh() {

    }
}
