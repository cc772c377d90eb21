/*
 * Shows the user's notes on an event as a modal. onCreate builds an EventNotesFragment from the
 * "event" and "feature_id" extras plus the level, swaps it into the fragment container and hides
 * the action button. Activity results are handed on to that fragment, and onResume asks it to load
 * its content. The toolbar title comes from the "title" extra.
 */
package io.aida.plato.activities.event_calendars;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

/**
 * Modal that shows the user's notes on one event in an EventNotesFragment. The event arrives as
 * JSON text in the "event" extra; the toolbar shows the "title" extra.
 */
public final class EventNotesModalActivity extends ModalActivity {

    private StarterFragment fragment;

    /**
     * Both extras are copied as text; a missing one is passed on as null.
     */
    private StarterFragment createFragment() {
        EventNotesFragment eventFragment = new EventNotesFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, getLevel());
        args.putString("event", getExtras().getString("event"));
        args.putString("feature_id", getExtras().getString("feature_id"));
        eventFragment.setArguments(args);
        return eventFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        transaction.commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult is delivered before onResume, so the fragment already has any returned
        // result when loadContent runs.
        fragment.loadContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera's result comes to the activity, which started it: the fragment gets it here.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // overridePendingTransition must come right after finish to set the closing animation.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        // The two-argument getString returns "" when "title" is missing or null, so the toolbar is
        // not handed null.
        return getExtras().getString("title", "");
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
}
