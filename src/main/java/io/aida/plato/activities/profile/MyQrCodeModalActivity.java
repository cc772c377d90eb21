/*
 * Hosts the QR-code fragment in a modal titled from the localiser key "profile.labels.tickets".
 * onCreate creates the fragment with the current level in its arguments, places it in the fragment
 * container and hides the action button. Every onResume tells the fragment to load its content.
 * Dismissing finishes with the same fade-in and top-to-bottom exit as the other profile modals.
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

public final class MyQrCodeModalActivity extends ModalActivity {
    private StarterFragment fragment;

    /**
     * The level goes into the arguments bundle before the fragment is attached.
     */
    private final StarterFragment createFragment()
    {
        MyQrCodeFragment fragment = new MyQrCodeFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.put(args, getLevel());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAction()
    {
        // The action only marks the modal ready.
        markReady();
    }

    @Override
    protected void dismiss()
    {
        finish();
        // Applied right after finish so that this close uses these animations.
        this.overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle  savedInstanceState)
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
     * The fragment is loaded on every resume. It was assigned in onCreate, so it is non-null here.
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
        return getLocaliser().getString("profile.labels.tickets");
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
