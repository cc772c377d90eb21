/*
 * Hosts AddContactFragment in a modal built from the feature_modal layout. onCreate builds the
 * fragment with the level plus the feature_id and contact extras and puts it in the fragment
 * container. onResume then asks it to load content, which happens on every resume, including
 * returns from other screens. The action button is hidden, the title is empty, and dismissing
 * closes the modal with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.my_contacts;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class AddContactModalActivity extends ModalActivity {

    private StarterFragment fragment;

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // The transition override comes straight after finish so that it applies to this
        // activity's exit.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    private StarterFragment createFragment() {

        AddContactFragment fragment = new AddContactFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putLevel(bundle, getLevel());

        // Both extras are copied as strings under the same keys, and an extra that is absent
        // becomes null in the bundle.
        bundle.putString("feature_id", getExtras().getString("feature_id"));
        bundle.putString("contact", getExtras().getString("contact"));
        fragment.setArguments(bundle);
        return fragment;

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
    public void initViews() {

    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.getExtras();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        fragment = createFragment();
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        // The fragment field is set here in onCreate, which runs before onResume, so loadContent
        // always has a fragment to call.
        transaction.commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.loadContent();
    }

}
