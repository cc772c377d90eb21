/*
 * Hosts the event home screen inside a modal. On creation it stores the launching intent's extras,
 * builds an EventHomeFragment that carries the level and any forward_to extra, and places it in
 * the fragment container. The activity keeps that fragment in a field and forwards activity
 * results and every resume to it, so onCreate must set the field before either callback runs. The
 * modal title comes from the title extra, and dismissing closes the activity with a fade-in and a
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.nunify.event_home;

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

public final class EventHomeModalActivity extends ModalActivity {
    private StarterFragment fragment;

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // The transition is set right after finish so that it applies to this activity's closing
        // animation.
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
        // The extras must be stored before createFragment runs, because it reads forward_to from
        // them.
        this.setExtras(intent.getExtras());
        FragmentManager manager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        StarterFragment created = this.createFragment();
        this.fragment = created;
        Intrinsics.checkNotNull(this.fragment);
        // Replacing rather than adding leaves only this fragment in the container, and every
        // onCreate call creates a fresh fragment for it.
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, this.fragment);
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment current = this.fragment;
        Intrinsics.checkNotNull(current);
        // Content is reloaded on every resume, not only the first, so returning from another
        // screen reloads it again.
        current.loadContent();
    }

    @Override
    public void refresh() {
    }

    private StarterFragment createFragment() {
        EventHomeFragment fragment = new EventHomeFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, this.getLevel());
        Bundle extras = this.getExtras();
        // With no extras at all, forward_to is still put into the arguments, as null.
        args.putString("forward_to", extras != null ? extras.getString("forward_to") : null);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getModalTitle() {
        Bundle extras = this.getExtras();
        // Unlike createFragment, this throws when the activity was started without extras; a
        // bundle that lacks title gives an empty title.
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
