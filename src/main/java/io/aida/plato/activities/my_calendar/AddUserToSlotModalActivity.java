/*
 * Shows a modal that hosts an AddUserToSlotFragment inside the feature_modal layout. onCreate
 * copies the user, slot and slot_request extras and the cancel flag from the launching intent into
 * fields. createFragment then packs them, with the context data, into the fragment's arguments.
 * The fragment reference is kept so onResume can ask it to load content, and dismiss closes the
 * modal with its exit animation.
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

public final class AddUserToSlotModalActivity extends ModalActivity {
    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    /**
     * Taken from the "cancel" extra; it is false when the intent does not carry that extra.
     */
    private boolean cancel;

    private String user;

    private String slot;

    private String slotRequest;

    private StarterFragment fragment;

    /**
     * Reads the fields, so it must run after onCreate has filled them. An extra missing from the
     * intent arrives here as null and is stored as null under its key.
     */
    private final StarterFragment createFragment() {
        StarterFragment fragment = new AddUserToSlotFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putContextData(arguments, getContextData());
        arguments.putString("user", this.user);
        arguments.putString("slot", this.slot);
        arguments.putString("slot_request", this.slotRequest);
        arguments.putBoolean("cancel", this.cancel);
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
        return getTranslations().translate("appointment.action");
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void onAction() {
        markReady();
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void dismiss() {
        finish();
        // Placed right after finish so both animations apply to this close: the screen beneath
        // fades in while this one leaves top to bottom.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.user = intent.getStringExtra("user");
        String slot = intent.getStringExtra("slot");
        this.slot = slot;
        this.cancel = intent.getBooleanExtra("cancel", false);
        this.slot = intent.getStringExtra("slot");
        this.slotRequest = intent.getStringExtra("slot_request");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        StarterFragment it = createFragment();
        this.fragment = it;
        transaction.replace(io.aida.plato.app.R.id.fragment_container, it);
        transaction.commit();
        hideActionButton();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        StarterFragment starterFragment = this.fragment;
        // Runs on every resume, so the content reloads each time the modal returns to the front.
        // fragment is already set here because onCreate always runs before onResume.
        starterFragment.loadContent();
    }
}
