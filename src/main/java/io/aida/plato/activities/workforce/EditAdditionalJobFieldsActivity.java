/*
 * Hosts the job form fragment in a modal titled by the "title" extra, with the action button
 * hidden. onCreate stores the intent extras and the title, then commits the form fragment into the
 * fragment container. onResume reloads the fragment's content on each resume, and activity results
 * are handed to the fragment directly.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class EditAdditionalJobFieldsActivity extends ModalActivity {

    private StarterFragment fragment;

    private String title;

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
     * Forwards the level and the feature, job and transition strings, plus two flags;
     * "is_customer" and "select_store" both fall back to false when absent. The extras must
     * already be stored, or checkNotNull throws.
     */
    private final StarterFragment createFragment() {
        StarterFragment workforceJobFormFragment = new WorkforceJobFormFragment();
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
        bundle.putBoolean("is_customer", extras3.getBoolean("is_customer", false));
        Bundle extras4 = getExtras();
        Intrinsics.checkNotNull(extras4);
        bundle.putString("job_transition", extras4.getString("job_transition"));
        Bundle extras5 = getExtras();
        Intrinsics.checkNotNull(extras5);
        bundle.putBoolean("select_store", extras5.getBoolean("select_store"));
        workforceJobFormFragment.setArguments(bundle);
        return workforceJobFormFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        current.loadContent();
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    /**
     * The title is set in onCreate, where a missing extra becomes an empty string.
     */
    @Override
    protected String getModalTitle() {
        String modalTitle = this.title;
        Intrinsics.checkNotNull(modalTitle);
        return modalTitle;
    }

    /**
     * Every result goes to the form fragment first, whatever its request code, and then to the
     * base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Fragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        current.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        setExtras(intent.getExtras());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        // A missing title becomes an empty string, not null, which getModalTitle's null check
        // depends on.
        this.title = extras.getString("title", "");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        this.fragment = createFragment();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, current);
        transaction.commit();
        // The button is hidden after the fragment is committed, so the form is the only
        // interactive content.
        hideActionButton();
    }
}
