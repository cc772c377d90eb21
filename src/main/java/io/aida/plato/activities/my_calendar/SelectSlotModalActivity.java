/*
 * Shows a modal that hosts a SelectSlotsFragment under the translated appointment.message.when
 * title. onCreate reads the user and requestor strings from the intent's extras Bundle.
 * createFragment adds them and the context data to the fragment's arguments, and the fragment is
 * placed in the feature_modal container. The stored fragment receives loadContent on each resume,
 * and each activity result arriving here is passed on to it as well.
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

public final class SelectSlotModalActivity extends ModalActivity {
    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    private String user;

    private String requestor;

    private StarterFragment fragment;

    private final StarterFragment createFragment() {
        StarterFragment fragment = new SelectSlotsFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putContextData(arguments, getContextData());
        arguments.putString("user", this.user);
        arguments.putString("requestor", this.requestor);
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
        return getTranslations().translate("appointment.message.when");
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void onAction() {
        markReady();
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void dismiss() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StarterFragment starterFragment = this.fragment;
        starterFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with extras for the reads below to work.
        Bundle it = getIntent().getExtras();
        this.user = it.getString("user");
        String requestor = it.getString("requestor");
        this.requestor = requestor;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        StarterFragment contentFragment = createFragment();
        this.fragment = contentFragment;
        // replace clears fragment_container before adding the new fragment.
        transaction.replace(io.aida.plato.app.R.id.fragment_container, contentFragment);
        transaction.commit();
        hideActionButton();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        StarterFragment starterFragment = this.fragment;
        // Relies on onCreate having stored fragment.
        starterFragment.loadContent();
    }
}
