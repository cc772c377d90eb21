/*
 * Hosts the activity-log fragment inside a modal screen. onCreate creates the fragment with the
 * current level stored in its arguments, places it in the fragment container and hides the action
 * button. Every onResume asks the fragment to load its content. The title comes from the localiser
 * key "profile.labels.activity_log", and dismissing finishes the activity with a fade-in and a
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityLogModalActivity extends ModalActivity {
    private StarterFragment fragment;

    /**
     * Puts the activity's level into a new arguments bundle before the fragment is attached.
     */
    private final StarterFragment createFragment()
    {
        ActivityLogFragment fragment = new ActivityLogFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.put(args, getLevel());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The action only marks the modal ready.
     */
    @Override
    protected void onAction()
    {
        markReady();
    }

    @Override
    protected void dismiss()
    {
        finish();
        // The transition is set right after finish so that it applies to this close. The enter
        // animation comes from the imported R and the exit animation from the app's own resources.
        this.overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        fragment = createFragment();
        Intrinsics.checkNotNull(fragment);
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        transaction.commit();
        hideActionButton();
    }

    /**
     * Runs on every resume, not just the first. The field was set in onCreate, which precedes
     * onResume, so the non-null check holds.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        StarterFragment current = fragment;
        Intrinsics.checkNotNull(current);
        current.loadContent();
    }

    @Override
    protected int getLayoutResId()
    {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle()
    {
        return getLocaliser().getString("profile.labels.activity_log");
    }

    @Override
    public void initData()
    {
    }

    @Override
    public void initViews()
    {
    }

    @Override
    public void refresh()
    {
    }
}
