/*
 * Lists the tasks of the challenge given in the arguments and themes the screen from that
 * challenge. onCreate parses the challenge and reads the feature id. initViews finds the
 * RecyclerView, and initViews2 builds the adapter from the challenge's task list, so initViews
 * must run first. refresh uses the first cover image as the background, or a gradient card when
 * there is no cover. onContentShown redraws all rows once the adapter exists.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTaskList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.json.JsonParser;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTasksFragment extends StarterFragment {

    /**
     * Parsed in onCreate. It supplies the task list, the cover image and the adapter's challenge.
     */
    private Challenge challenge;
    /**
     * Found in initViews. setupList fails its checkNotNull if it runs before then.
     */
    private RecyclerView recyclerView;
    private ChallengeTasksAdapter adapter;
    /**
     * It can be null after onCreate. The check in setupList is where a missing "feature_id"
     * argument makes the fragment fail.
     */
    private String featureId;
    private HashMap viewCache;

    @Override
    protected int getLayoutResId() {
        return R.layout.challenge_tasks;
    }

    private final void setupList() {
        FragmentActivity context = this.requireActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        FragmentActivity fragmentActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(fragmentActivity, "requireActivity()");
        Challenge challenge = this.challenge;
        Intrinsics.checkNotNull(challenge);
        Challenge taskOwner = this.challenge;
        Intrinsics.checkNotNull(taskOwner);
        // The tasks are taken from the challenge itself, so this list shows only what the passed
        // JSON contains.
        ChallengeTaskList challengeTaskList = taskOwner.getChallengeTasks();
        Level level = this.getLevel();
        String featureId = this.featureId;
        Intrinsics.checkNotNull(featureId);
        this.adapter = new ChallengeTasksAdapter(fragmentActivity, challenge, challengeTaskList, level, featureId);
        Intrinsics.checkNotNull(this.recyclerView);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        Intrinsics.checkNotNull(this.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        ChallengeTasksAdapter adapter = this.adapter;
        // The adapter is wrapped twice: first in a scale-in animation adapter, then by the base
        // class's wrapAdapter.
        jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter wrapped = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(adapter);
        Intrinsics.checkNotNull(this.recyclerView);
        this.recyclerView.setAdapter(this.wrapAdapter(wrapped));
    }

    @Override
    protected void initViews2() {
        this.setupList();
        this.fadeOutProgress();
    }

    @Override
    public void onContentShown() {
        RecyclerView.Adapter adapter = this.adapter;
        // Before initViews2 has run there is no adapter, so there is nothing to redraw.
        if(adapter == null) {
            return;
        }

        Intrinsics.checkNotNull(adapter);
        // Rebinds every row from the same challenge data. Nothing is fetched again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        this.recyclerView = (RecyclerView) this.requireView().findViewById(R.id.list);
    }

    @Override
    public void refresh() {
        Challenge challenge = this.challenge;
        Intrinsics.checkNotNull(challenge);
        // With a cover, the first item of the cover list is used as the background image; any
        // further items are ignored.
        if(challenge.hasCover()) {
            ColorTheme themer = this.getThemer();
            View view = this.requireView();
            Intrinsics.checkNotNullExpressionValue(view, "requireView()");
            Challenge coverOwner = this.challenge;
            Intrinsics.checkNotNull(coverOwner);
            // The first cover item is cast to a String before it is passed to the themer.
            themer.loadBackgroundImage(view, (String) coverOwner.getCover().getItems().get(0));
        }
        else {
            ColorTheme themer = this.getThemer();
            View view = this.requireView();
            Intrinsics.checkNotNullExpressionValue(view, "requireView()");
            // Without a cover, the whole fragment view gets the gradient card style.
            themer.styleGradientCard(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        Intrinsics.checkNotNull(extras);
        // getString returns null when the argument is absent. That is checked only later, in
        // setupList.
        this.featureId = extras.getString("feature_id");
        JsonParser parser = JsonParser.INSTANCE;
        String challengeJson = extras.getString("challenge");
        // A missing "challenge" argument throws here, because every later method needs the
        // challenge.
        Intrinsics.checkNotNull(challengeJson);
        Intrinsics.checkNotNullExpressionValue(challengeJson, "extras.getString(\"challenge\")!!");
        this.challenge = new Challenge(parser.parseObject(challengeJson));
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is destroyed.
        this.clearCache();
    }
}
