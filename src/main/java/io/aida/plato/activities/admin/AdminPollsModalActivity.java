/*
 * Lists the unpublished polls of one feature, with the feature id read from the intent extras in
 * onCreate. Each resume calls loadPolls, which asks PollFeature for the polls whose published
 * state is false and, on success, sets a fresh PollAdapter. The adapter's PollApplyCallback calls
 * loadPolls again, so a published poll leaves the list. The same feature id goes to the
 * repository, the adapter and the new-poll screen, which keeps all three on one feature. A failed
 * load shows a localised error toast and leaves the previous adapter in place.
 */
package io.aida.plato.activities.admin;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.activities.polls.NewPollModalActivity;
import io.aida.plato.models.PollList;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.PollFeature;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import java.util.List;

/**
 * Admin screen for the polls of the feature in the "feature_id" extra: lists the unpublished
 * polls, each of which can be published from its card, and the action button creates a new one.
 * The list reloads on every resume and after each publish.
 */
public final class AdminPollsModalActivity extends ModalActivity {

    private RecyclerView list;
    /**
     * Read once in onCreate; a missing extra leaves it null and that null reaches the repository,
     * the adapter and the new-poll intent alike.
     */
    private String featureId;
    private PollFeature pollRepository;

    private void loadPolls() {
        // A new adapter replaces the old one on every success.
        pollRepository.setPublishedState(false, new LoadCallback<PollList>() {
            @Override
            public void onSuccess(PollList polls) {
                list.setAdapter(new PollAdapter(AdminPollsModalActivity.this, polls, false, getLevel(), featureId,
                        new PollAdapter.PollApplyCallback() {
                    @Override
                    public void apply() {
                        // Reloading after a publish removes the published poll from this
                        // unpublished-only list.
                        loadPolls();
                    }
                }));
            }

            @Override
            public void onFailure(List<String> errors) {
                // Only the generic localised message is shown; the error strings from the server
                // are dropped.
                ToastUtils.showInfoToast(AdminPollsModalActivity.this,
                        getLocaliser().getString("global.message.error"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getExtras().getString("feature_id");
        pollRepository = new PollFeature(this, featureId, getLevel());
        list = findViewById(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume picks up a poll created in NewPollModalActivity when the user
        // comes back.
        loadPolls();
    }

    /**
     * Opens the screen for creating a new poll in this feature.
     */
    @Override
    protected void onAction() {
        Intent intent = new Intent(this, NewPollModalActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.withLevel(getLevel());
        // The feature id is passed on so the new poll is created in the feature this list shows.
        builder.putExtra("feature_id", featureId);
        builder.build();
        startActivity(intent);
        markReady();
    }

    @Override
    protected int getActionIconResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.drawable.plus_black;
    }

    @Override
    protected void dismiss() {
        finish();
        // Runs after finish so this fade and top-to-bottom exit replace the default close
        // animation.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.features_list;
    }

    @Override
    protected String getModalTitle() {
        return "Polls";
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
