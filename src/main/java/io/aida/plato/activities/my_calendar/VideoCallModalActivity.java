/*
 * Shows a modal titled "Video Call" that hosts a DefaultFragment carrying the user and
 * slot_request strings. onCreate reads both from the intent's extras Bundle. createFragment adds
 * them to the fragment's arguments with the context data, and the fragment fills the feature_modal
 * container. onResume then asks the stored fragment to load content each time the modal returns to
 * the front.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.fragments.DefaultFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class VideoCallModalActivity extends ModalActivity {
    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    private String user;

    private String slotRequest;

    private StarterFragment fragment;

    private final StarterFragment createFragment() {
        // The user and slot_request values reach this fragment only through its arguments Bundle.
        StarterFragment fragment = new DefaultFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putContextData(arguments, getContextData());
        arguments.putString("user", this.user);
        arguments.putString("slot_request", this.slotRequest);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    public void initData() {
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    public void initViews() {
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    public void refresh() {
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected String getModalTitle() {
        // Fixed English text, not passed through getTranslations.
        return "Video Call";
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void onAction() {
        markReady();
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void dismiss() {
        finish();
        // Called after finish so the fade-in and top-to-bottom exit animations apply to this
        // close.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is null when the intent has no extras, so the launching intent must carry
        // extras for the reads below.
        Bundle extras = getIntent().getExtras();
        this.user = extras.getString("user");
        this.slotRequest = extras.getString("slot_request");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        StarterFragment contentFragment = createFragment();
        this.fragment = contentFragment;
        transaction.replace(io.aida.plato.app.R.id.fragment_container, contentFragment);
        transaction.commit();
        hideActionButton();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        StarterFragment starterFragment = this.fragment;
        starterFragment.loadContent();
    }
}
