/*
 * Shows a modal that hosts a MySlotFragment under the translated appointment.labels.your_slot
 * title. onCreate copies the user, slot and slot_request extras and the cancel flag from the
 * intent into fields before createFragment runs. The order matters because createFragment reads
 * those fields into the fragment's arguments, together with the context data. The created fragment
 * is placed in the feature_modal container and kept so onResume can call loadContent on it.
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

public final class MySlotModalActivity extends ModalActivity {
    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    /**
     * From the "cancel" extra, defaulting to false, and forwarded to the fragment under the same
     * key.
     */
    private boolean cancel;

    private String user;

    private String slot;

    /**
     * Raw string from the "slot_request" extra; it is passed through without parsing.
     */
    private String slotRequest;

    private StarterFragment fragment;

    private final StarterFragment createFragment() {
        StarterFragment fragment = new MySlotFragment();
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
        return getTranslations().translate("appointment.labels.your_slot");
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void onAction() {
        markReady();
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void dismiss() {
        finish();
        // Follows finish so the fade-in and top_to_bottom_exit animations govern this close.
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
        // replace removes anything already in fragment_container before adding this fragment.
        transaction.replace(io.aida.plato.app.R.id.fragment_container, it);
        transaction.commit();
        hideActionButton();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        StarterFragment starterFragment = this.fragment;
        // Reloads on every resume, not only the first.
        starterFragment.loadContent();
    }
}
