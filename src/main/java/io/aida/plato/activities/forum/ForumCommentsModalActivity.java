/*
 * Shows a forum post and its comments as a modal. onCreate copies the level and the post,
 * identity, type, feature_id and votable extras into the arguments of a PostCommentsFragment,
 * swaps it into the fragment container and hides the action button. onResume asks that fragment to
 * load its content. The title is the localised comments text.
 */
package io.aida.plato.activities.forum;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

/**
 * Modal that shows a forum post with its comments in a PostCommentsFragment. The extras "post",
 * "identity", "type", "votable" and "feature_id" are handed on unchanged.
 */
public final class ForumCommentsModalActivity extends ModalActivity {

    private StarterFragment fragment;

    private StarterFragment createFragment() {
        PostCommentsFragment commentsFragment = new PostCommentsFragment();
        Bundle args = new Bundle();
        ArgumentsHelper.putLevel(args, getLevel());
        args.putString("post", getExtras().getString("post"));
        args.putString("identity", getExtras().getString("identity"));
        args.putString("type", getExtras().getString("type"));
        args.putString("feature_id", getExtras().getString("feature_id"));
        // votable defaults to false when the extra is missing. The string extras instead pass on
        // as null.
        args.putBoolean("votable", getExtras().getBoolean("votable", false));
        commentsFragment.setArguments(args);
        return commentsFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = createFragment();
        transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
        transaction.commit();
        // Called after the commit is queued.
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, not just the first, asks the fragment to load again. The field is always
        // set because onCreate runs first.
        fragment.loadContent();
    }

    @Override
    protected void onAction() {
        markReady();
    }

    @Override
    protected void dismiss() {
        finish();
        // overridePendingTransition must directly follow finish to set the closing animation.
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        // The title comes from the localiser's "comments.action" text, not from the extras.
        return getLocaliser().getString("comments.action");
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
