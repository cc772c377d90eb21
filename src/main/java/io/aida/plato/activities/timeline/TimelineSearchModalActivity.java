/*
 * Shows a modal holding a TimelineFragment filtered by the feature id, hashtag and group ids from
 * the launching intent's extras, with the hashtag as its title. onCreate reads the extras, builds
 * the fragment, places it into fragment_container and marks the modal busy; onResume asks the
 * fragment to load, and the modal's action marks it ready.
 */
package io.aida.plato.activities.timeline;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import java.util.ArrayList;

public final class TimelineSearchModalActivity extends ModalActivity {
    private StarterFragment fragment;
    private String featureId;
    private String hashtag;
    private ArrayList<String> groupIds;

    /**
     * Copies the three filter values into the fragment's arguments alongside the base arguments
     * for this level; a null value is stored as null.
     */
    private final StarterFragment createFragment() {
        TimelineFragment timelineFragment = new TimelineFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.addBaseArguments(bundle, getLevel());
        bundle.putString("feature_id", this.featureId);
        bundle.putString("hashtag", this.hashtag);
        bundle.putStringArrayList("group_ids", this.groupIds);
        timelineFragment.setArguments(bundle);
        return timelineFragment;
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        // Falls back to the literal text "null" when no hashtag was passed.
        String tag = this.hashtag;
        if (tag == null) {
            return "null";
        }
        return tag;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StarterFragment starterFragment = this.fragment;
        // Relies on onCreate having set fragment, and reloads content on every resume, not only
        // the first.
        starterFragment.loadContent();
    }

    @Override
    protected void dismiss() {
        finish();
        // Finishes with a fade-in for the screen below and a top-to-bottom exit for this modal.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.featureId = extras.getString("feature_id");
        this.hashtag = extras.getString("hashtag");
        this.groupIds = extras.getStringArrayList("group_ids");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        this.fragment = createFragment();
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, this.fragment);
        transaction.commit();
        // The modal stays busy until onAction calls markReady.
        markBusy();
    }
}
