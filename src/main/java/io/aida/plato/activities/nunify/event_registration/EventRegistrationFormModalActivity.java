/*
 * Hosts the event registration form in a modal. It keeps the launching intent's extras, creates an
 * EventRegistrationFormFragment whose only argument is the level, and puts that fragment in the
 * fragment container. Activity results and every resume are forwarded to the fragment, which
 * onCreate must have created first. The title comes from the title extra, and dismissing finishes
 * with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.nunify.event_registration;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import kotlin.jvm.internal.Intrinsics;

public final class EventRegistrationFormModalActivity extends ModalActivity {
    private StarterFragment fragment;

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = this.fragment;
        // Throws a null-pointer exception if a result arrives before onCreate has created the
        // fragment.
        Intrinsics.checkNotNull(current);
        current.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        // The extras are kept so that getModalTitle can read the title later.
        this.setExtras(intent.getExtras());
        FragmentManager manager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        StarterFragment created = this.createFragment();
        this.fragment = created;
        Intrinsics.checkNotNull(this.fragment);
        // Replacing leaves only this fragment in the container; every onCreate call builds a fresh
        // one.
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, this.fragment);
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        // Reloads the form content on every resume, not just the first.
        current.loadContent();
    }

    @Override
    public void refresh() {
    }

    private StarterFragment createFragment() {
        EventRegistrationFormFragment fragment = new EventRegistrationFormFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, this.getLevel());
        // Only the level is passed; the fragment loads everything else itself in its own onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModalTitle() {
        Bundle extras = this.getExtras();
        // Throws when the activity was started without extras; a bundle without a title gives an
        // empty string.
        Intrinsics.checkNotNull(extras);
        return extras.getString("title", "");
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }
}
