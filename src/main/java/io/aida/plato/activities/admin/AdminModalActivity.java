/*
 * Builds a three-column grid of feature cards for the current level inside a modal that closes
 * with a fade-in and a top-to-bottom exit animation. All setup happens in onCreate, and the
 * initViews, initData and refresh hooks do nothing.
 */
package io.aida.plato.activities.admin;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;

/**
 * Admin home: the admin tasks of the level (notifications, polls, preview, check-in) as a grid of
 * FeatureAdapter cards.
 */
public final class AdminModalActivity extends ModalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must exist in the features_list layout that getLayoutResId returns.
        RecyclerView list = findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.list);
        // Three cards per row.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new FeatureAdapter(this, getLevel()));
        hideActionButton();
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // Called right after finish so this pair of animations replaces the default close
        // transition.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.features_list;
    }

    @Override
    protected String getModalTitle() {
        return "Admin";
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
