/*
 * Hosts OfflineContactShowFragment in a modal screen with an empty title. onCreate reads
 * feature_id, offline_contact and database_id from the launching Intent, copies them with the
 * level into the fragment's arguments, and places the fragment in fragment_container. onResume
 * asks the fragment to load its content, activity results are passed to the fragment, and dismiss
 * closes with an exit animation.
 */
package io.aida.plato.activities.offline_contacts;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class ShowOfflineContactModalActivity extends ModalActivity {
    private String featureId;
    private String offlineContact;
    /**
     * Assigned from getIntExtra with a default of -1, so it is never null when createFragment
     * unboxes it.
     */
    private Integer databaseId;

    private StarterFragment fragment;

    private StarterFragment createFragment() {
        OfflineContactShowFragment fragment = new OfflineContactShowFragment();
        Bundle extras = new Bundle();
        // The level goes into the arguments so the fragment uses the same level as this activity.
        ArgumentsHelper.putLevel(extras, getLevel());
        extras.putString("feature_id",featureId);
        extras.putString("offline_contact",offlineContact);
        extras.putInt("database_id",databaseId);
        fragment.setArguments(extras);
        return fragment;
    }



    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // The enter animation comes from the library's R, the exit animation from the app's R.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment sees the result before the base class handles it.
        if(fragment != null) {
            fragment.onActivityResult(requestCode,resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // These fields must be read before createFragment, which copies them into the arguments.
        featureId = intent.getStringExtra("feature_id");
        offlineContact = intent.getStringExtra("offline_contact");
        databaseId = intent.getIntExtra("database_id",-1);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fragment = createFragment();
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        transaction.commit();

        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is assigned in onCreate, which runs before onResume, so it is set here.
        fragment.loadContent();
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
    protected String getModalTitle() {
        // The title is empty, so the modal header shows no text.
        return "";
    }


    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }
}
