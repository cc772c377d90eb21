/*
 * Hosts a JobRatingFragment in a modal titled "Rate" with its action button hidden. onCreate
 * copies the intent extras and commits the fragment into the fragment container, built with the
 * level and the "feature_id", "job" and "job_id" strings from those extras. onResume asks the
 * fragment to load its content each time the activity resumes. Closing finishes the activity with
 * a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class CustomerJobRatingModalActivity extends ModalActivity {

    private StarterFragment fragment;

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

    /**
     * The extras must already be stored by onCreate. Missing keys simply become null arguments,
     * since only the bundle itself is checked.
     */
    private final StarterFragment createFragment() {
        StarterFragment jobRatingFragment = new JobRatingFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putLevel(bundle, getLevel());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        bundle.putString("feature_id", extras.getString("feature_id"));
        Bundle extras2 = getExtras();
        Intrinsics.checkNotNull(extras2);
        bundle.putString("job", extras2.getString("job"));
        Bundle extras3 = getExtras();
        Intrinsics.checkNotNull(extras3);
        bundle.putString("job_id", extras3.getString("job_id"));
        jobRatingFragment.setArguments(bundle);
        return jobRatingFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        current.loadContent();
    }

    /**
     * The action only marks the modal ready; the button is hidden in onCreate.
     */
    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getModalTitle() {
        return "Rate";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        setExtras(intent.getExtras());
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        this.fragment = createFragment();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, current);
        transaction.commit();
        // The button is hidden after the transaction is committed, so this screen offers no
        // action.
        hideActionButton();
    }
}
