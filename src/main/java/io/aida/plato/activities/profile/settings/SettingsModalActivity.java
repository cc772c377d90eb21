/*
 * Shows the profile settings fragment inside a modal screen. onCreate builds a
 * ProfileSettingsFragment whose arguments carry only the screen level, places it in the fragment
 * container and hides the action button. onResume asks that fragment to load its content on every
 * resume. Dismissal finishes the activity with a fade-in and top-to-bottom exit animation. The
 * title comes from the localised settings label.
 */
package io.aida.plato.activities.profile.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsModalActivity extends ModalActivity {
    /**
     * Held so onResume can reach the fragment created in onCreate; it must be non-null there.
     */
    private StarterFragment fragment;

    private final StarterFragment createFragment() {
        StarterFragment fragment = (StarterFragment)(new ProfileSettingsFragment());
        Bundle arguments = new Bundle();
        ArgumentsHelper.putLevel(arguments, this.getLevel());

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onAction() {
        // This only marks the modal ready; the action button that would trigger it is hidden in
        // onCreate.
        this.markReady();
    }

    @Override
    protected void dismiss() {
        // overridePendingTransition is called right after finish so the given animations replace
        // the default exit transition.
        this.finish();
        this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager manager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        this.fragment = this.createFragment();
        Intrinsics.checkNotNull(this.fragment);
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, this.fragment);
        // commit only schedules the transaction, so the fragment may not be attached yet when
        // onCreate returns. onResume uses the stored instance rather than looking it up.
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment fragment = this.fragment;
        Intrinsics.checkNotNull(fragment);
        fragment.loadContent();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        // The title uses the same localised key as the two feature modals.
        return this.getLocaliser().translate("profile.labels.settings");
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
}
