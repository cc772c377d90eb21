/*
 * Shows a modal that hosts a NewSlotFragment under the translated new_slot.action title. onCreate
 * reads the user, requestor and min_date strings and the for_me flag from the intent.
 * createFragment then copies them, with the context data, into the fragment's arguments, so the
 * reads must come first. The fragment is placed in the feature_modal container and kept so
 * onResume can call loadContent each time the modal returns to the front.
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

public final class NewSlotModalActivity extends ModalActivity {
    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    /**
     * From the "for_me" extra, false when absent, and forwarded under the same key.
     */
    private boolean forMe;

    /**
     * Kept as the raw "min_date" string; no date parsing happens here.
     */
    private String minDate;

    private String user;

    /**
     * Read from the "requestor" extra; it is null if the intent lacks that extra.
     */
    private String requestor;

    private StarterFragment fragment;

    private final StarterFragment createFragment() {
        StarterFragment fragment = new NewSlotFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putContextData(arguments, getContextData());
        arguments.putString("user", this.user);
        arguments.putString("requestor", this.requestor);
        arguments.putString("min_date", this.minDate);
        arguments.putBoolean("for_me", this.forMe);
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
        return getTranslations().translate("new_slot.action");
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void onAction() {
        markReady();
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void dismiss() {
        finish();
        // Must follow finish to apply to this closing transition.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.user = intent.getStringExtra("user");
        String requestor = intent.getStringExtra("requestor");
        this.requestor = requestor;
        this.forMe = intent.getBooleanExtra("for_me", false);
        this.minDate = intent.getStringExtra("min_date");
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
        // fragment is non-null here because onCreate always runs before onResume.
        starterFragment.loadContent();
    }
}
