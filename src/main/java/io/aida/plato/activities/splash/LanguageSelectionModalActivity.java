/*
 * Modal screen that hosts LanguageSelectionFragment, passing it the current Level in its
 * arguments, and hides the toolbar, close button and action button. The fragment reference kept in
 * onCreate is used in onResume to call loadContent each time the screen resumes. onAction finishes
 * the modal with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.splash;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class LanguageSelectionModalActivity extends ModalActivity {
    private StarterFragment languageFragment;

    /**
     * Builds the fragment with an arguments Bundle that carries the level through ArgumentsHelper.
     */
    private final LanguageSelectionFragment createLanguageFragment() {
        LanguageSelectionFragment fragment = new LanguageSelectionFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, this.getLevel());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAction() {
        this.finish();
        // Called right after finish so these animations replace the default exit transition.
        this.overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        LanguageSelectionFragment fragment = this.createLanguageFragment();
        // Kept so onResume can reach the fragment; onCreate always runs before onResume, so the
        // field is set by then.
        this.languageFragment = fragment;
        // replace removes any fragment already in the container, so a recreated activity does not
        // stack a second copy.
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        transaction.commit();
        this.hideCloseButton();
        this.hideActionButton();
        this.hideToolbarView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment fragment = this.languageFragment;
        // Content is reloaded on every resume, not only the first.
        fragment.loadContent();
    }

    @Override
    protected void dismiss() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void refresh() {
    }

    @Override
    protected String getModalTitle() {
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }
}
