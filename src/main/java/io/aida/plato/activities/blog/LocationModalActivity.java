/*
 * Shows one named location in a LocationDetailFragment inside the feature_modal layout. onCreate
 * parses the "location" extra into a NamedLocation, used only for the modal title, and passes the
 * same unparsed JSON text and the level on to the fragment. The fragment goes into
 * fragment_container and reloads its content on every resume. The action button is hidden, and
 * dismissing finishes with a fade-in and a top-to-bottom exit.
 */
package io.aida.plato.activities.blog;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.event_calendars.LocationDetailFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.NamedLocation;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

/**
 * Modal that shows one location (name, address and map) in a LocationDetailFragment. The location
 * arrives as JSON text in the "location" extra.
 */
public final class LocationModalActivity extends ModalActivity {

    /**
     * Set in onCreate and read in onResume, which always follows it.
     */
    private StarterFragment fragment;
    private NamedLocation location;

    private StarterFragment createFragment() {
        LocationDetailFragment detailFragment = new LocationDetailFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, getLevel());
        // The string is passed on as it arrived, so the fragment parses it itself.
        args.putString("location", getExtras().getString("location"));
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getModalTitle reads this field, so it stays null until this line runs.
        location = new NamedLocation(JsonParser.INSTANCE.parseObject(getExtras().getString("location")));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        transaction.commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Content reloads on every resume, including the first one right after onCreate.
        fragment.loadContent();
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        // The screen below fades in while this modal leaves top to bottom.
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        return location.getTitle();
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
