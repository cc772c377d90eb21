/*
 * Hosts FeedbackCycleProvidersFragment2 in a modal whose title is the translated feedback
 * providers text. onCreate builds the fragment with the level plus the feature id and cycle copied
 * from the launching intent, and places it in the fragment container. onResume asks it to load
 * content, and dismiss closes the screen with a top-to-bottom exit animation.
 */
package io.aida.plato.activities.feedback.feedback_providers;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class FeedbackProvidersModalActivity extends ModalActivity {

    private StarterFragment fragment;

    private final StarterFragment createFragment() {
        FeedbackCycleProvidersFragment2 fragment = new FeedbackCycleProvidersFragment2();
        Bundle args = new Bundle();
        // Add the level
        ArgumentsHelper.putLevel(args, getLevel());
        // Pass the feature and feedback cycle details
        args.putString("feature_id", getExtras().getString("feature_id"));
        // Only the feature and cycle are passed here; unlike the responses modal, no provider
        // argument is added.
        args.putString("feedback_cycle", getExtras().getString("feedback_cycle"));

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected String getModalTitle() {
        return getLocaliser().translate("feedback.title.feedback_providers");
    }

    @Override
    protected void dismiss() {
        finish();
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

        // replace removes any fragment already in the container before adding the new one.
        ft.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        ft.commit();

        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // fragment is set in onCreate, which runs before onResume, so it is not null here. Content
        // is requested again each time the screen resumes.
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
