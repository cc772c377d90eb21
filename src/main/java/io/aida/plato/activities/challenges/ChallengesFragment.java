/*
 * Shows the challenges of one feature in a RecyclerView, loading them through ChallengesFeature
 * and building a new ChallengeAdapter each time a load returns. initViews2 starts the first load.
 * onContentShown and refresh(ComponentEvent) ask the repository for a remote fetch and reload only
 * when the fetched list differs from the one held. The repository is created in onCreate from the
 * feature_id argument, before any load starts.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.models.ChallengeList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ChallengesFeature;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class ChallengesFragment extends StarterFragment {
    private ChallengeList challenge;
    private RecyclerView recyclerView;
    private ChallengesFeature challengeRepository;
    private String featureId;
    private ChallengeAdapter adapter;
    private HashMap viewCache;

    /**
     * Each result installs a fresh layout manager and a wrapped adapter built from data, then
     * fades out the progress indicator. The success flag is not checked, and recyclerView must
     * already be set by initViews when the callback runs.
     */
    private final void fetchChallenge() {
        ChallengesFeature repository = this.challengeRepository;
        repository.loadAsync(new FragmentCallback<ChallengeList>(this) {
            @Override
            public void onResult(boolean success, ChallengeList data) {
                FragmentActivity activity = ChallengesFragment.this.getActivity();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                ChallengesFragment.this.challenge = data;
                ChallengesFragment.this.adapter = new ChallengeAdapter(ChallengesFragment.this.requireActivity(), ChallengesFragment.this.challenge, ChallengesFragment.this.getLevel(), ChallengesFragment.this.featureId);
                RecyclerView list = ChallengesFragment.this.recyclerView;
                list.setLayoutManager(linearLayoutManager);
                list = ChallengesFragment.this.recyclerView;
                list.setHasFixedSize(true);
                list = ChallengesFragment.this.recyclerView;
                list.setAdapter(ChallengesFragment.this.wrapAdapter(ChallengesFragment.this.adapter));
                ChallengesFragment.this.fadeOutProgress();
            }
        });
    }

    @Override
    protected void initViews2() {
        this.fetchChallenge();
    }

    @Override
    public void onContentShown() {
        ChallengesFeature repository = this.challengeRepository;
        repository.fetchRemote(new LoadCallback<ChallengeList>() {
            @Override
            public void onSuccess(ChallengeList data) {
                // Reloads only while the view is ready and the remote list is not equal to the
                // held one, where Objects.equals treats two nulls as equal; the reload then
                // assigns challenge again from the loadAsync result.
                if (ChallengesFragment.this.isViewReady() && !Objects.equals(ChallengesFragment.this.challenge, data)) {
                    ChallengesFragment.this.challenge = data;
                    fetchChallenge();
                }

            }

            // Failures are ignored and the current list stays on screen.
            @Override
            public void onFailure(List<String> errorMessages) {
            }
        });
    }

    @Override
    public void refresh(ComponentEvent componentEvent) {
        this.onContentShown();
    }

    @Override
    public void initViews() {
        View root = this.requireView();
        this.recyclerView = (RecyclerView) root.findViewById(R.id.list);
    }

    @Override
    public void refresh() {
        ColorTheme themer = this.getThemer();
        View root = this.requireView();
        themer.styleGradientCard(root);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // getArguments() must be non-null and carry feature_id; the id keys the repository and is
        // passed to every adapter built later.
        this.featureId = arguments.getString("feature_id");
        FragmentActivity activity = this.requireActivity();
        String id = this.featureId;
        this.challengeRepository = new ChallengesFeature(activity, id, this.getLevel());
    }

    @Override
    public void initData() {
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
        // Empties viewCache once the view is torn down; clearCache skips a null cache.
        this.clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.challenges;
    }
}
