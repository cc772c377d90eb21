/*
 * Shows a modal that hosts a UserProfileFragment for one user together with their slot requests.
 * onCreate reads the user and slot_requests string extras, and createFragment puts them and the
 * context data into the fragment's arguments. The fragment is then placed in the feature_modal
 * container. The stored fragment reference lets onResume trigger loadContent each time the modal
 * comes back.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class MeetingsWithUserModalActivity extends ModalActivity {

    private String user;

    /**
     * Kept as the raw string from the "slot_requests" extra and forwarded unparsed under the same
     * key.
     */
    private String slotRequests;

    private StarterFragment fragment;

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    private final StarterFragment createFragment() {
        StarterFragment fragment = new UserProfileFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putContextData(arguments, getContextData());
        arguments.putString("user", this.user);
        arguments.putString("slot_requests", this.slotRequests);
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
        // A fixed English title, not looked up through getTranslations as the other modals in this
        // package do.
        return "My Appointments";
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void onAction() {
        markReady();
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void dismiss() {
        finish();
        // Follows finish so the fade-in and top-to-bottom exit animations apply to this close.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.user = intent.getStringExtra("user");
        String slotRequests = intent.getStringExtra("slot_requests");
        this.slotRequests = slotRequests;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        StarterFragment it = createFragment();
        // Kept so onResume can reach the fragment after the transaction commits.
        this.fragment = it;
        transaction.replace(io.aida.plato.app.R.id.fragment_container, it);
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
