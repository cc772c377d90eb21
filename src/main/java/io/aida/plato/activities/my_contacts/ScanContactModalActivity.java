/*
 * Hosts ScanContactFragment in a modal built from the feature_modal layout and passes it the level
 * and the feature_id extra. onCreate puts the fragment in the container and hides the action
 * button, and onResume calls loadContent on every resume. Dismissing closes the modal with a
 * fade-in and top-to-bottom exit animation, and the title is empty.
 */
package io.aida.plato.activities.my_contacts;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class ScanContactModalActivity extends ModalActivity {

    private StarterFragment fragment;

    @Override
    protected void onAction() {
        // The action just marks the modal ready.
        markReady();
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void dismiss() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    private StarterFragment createFragment() {

        ScanContactFragment scanFragment = new ScanContactFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putLevel(arguments, getLevel());
        // Only feature_id is forwarded, and it becomes null when the launching intent lacks it.
        arguments.putString("feature_id", getExtras().getString("feature_id"));
        scanFragment.setArguments(arguments);
        return scanFragment;

    }

    @Override
    protected String getModalTitle() {
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    public void initData() {

    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        fragment = createFragment();
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        // Setting the fragment before commit lets onResume, which always follows onCreate, call
        // loadContent on it.
        transaction.commit();
        hideActionButton();

    }

    @Override
    protected void onResume() {
        super.onResume();

        fragment.loadContent();

    }

}
