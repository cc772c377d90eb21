/*
 * Shows a modal that hosts a MyCalendarFragment, titled with the translated
 * profile.labels.my_sessions text. No intent extras are read, so createFragment gives the fragment
 * only the context data as arguments. onCreate places the fragment in the feature_modal container
 * and hides the action button. onResume asks the stored fragment to load its content on each
 * return to the front.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class MyCalendarModalActivity extends ModalActivity {
    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    private StarterFragment fragment;

    /**
     * Builds a fresh fragment on each call; onCreate is its only caller and keeps the result in
     * fragment.
     */
    private final StarterFragment createFragment() {
        StarterFragment fragment = new MyCalendarFragment();
        Bundle arguments = new Bundle();
        ArgumentsHelper.putContextData(arguments, getContextData());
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
        return getTranslations().translate("profile.labels.my_sessions");
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void onAction() {
        markReady();
    }

    @Override // io.aida.plato.activities.navigation.ModalActivity
    protected void dismiss() {
        finish();
        // Must come after finish to affect this close: the screen below fades in as this one exits
        // top to bottom.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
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
        // Depends on onCreate having set fragment, which holds because the activity lifecycle runs
        // onCreate before onResume.
        starterFragment.loadContent();
    }
}
